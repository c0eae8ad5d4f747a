/*
 * Runs the shared client tests with the client started on the Fabric loader.
 */
package net.lordevio.livetranslator.client;

import org.junit.jupiter.api.BeforeAll;

class FabricClientTest extends ClientJobs {
    @BeforeAll
    static void startFabricClient() throws Exception {
        start("fabric");
    }
}
