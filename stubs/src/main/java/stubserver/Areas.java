/*
 * Part of the stand-in server (not the real product): the areas it answers for, each in a class
 * of its own.
 */
package stubserver;

class Areas {
    static void register(StubServer server) {
        Vco.register(server);
        Catalog.register(server);
        Tenants.register(server);
        Content.register(server);
        Reservation.register(server);
        CatalogAdmin.register(server);
        Blueprints.register(server);
        Wapi.register(server);
        Machines.register(server);
        OData.register(server);
        Srm.register(server);
    }
}
