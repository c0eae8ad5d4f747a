/*
 * Runs the shared client tests against a client started with Forge.
 */
package net.lordevio.livetranslator.client;

import org.junit.jupiter.api.BeforeAll;

class ForgeClientTest extends ClientJobs {
    @BeforeAll
    static void startForgeClient() throws Exception {
        start("forge");
    }
}
