/*
 * Fabric data-generation entry point; onInitializeDataGenerator receives the generator and adds no
 * providers to it.
 */
package net.lordevio.livetranslator.fabric;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

public class LiveTranslatorDataGenerator implements DataGeneratorEntrypoint {
	@Override
	public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {

	}
}
