/*
 * Checks MovementDatabase through the storage the test app hands out. A saved route keeps its
 * name, transports and points across a second save, and deleting it removes its points too. The
 * current route stays out of the route list until getCurrentRoute(true) starts an empty one.
 */
package de.miviria.mymovement.database;

import static de.miviria.mymovement.TestSupport.app;
import static de.miviria.mymovement.TestSupport.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.miviria.mymovement.AppTestRunner;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.TrackPoint;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MovementDatabaseTest {

    @Test
    public void savedRouteComesBackWithItsPointsAndIsDeletedWithThem() {
        MovementDatabase database = app().getStorage();
        Route route = new Route();
        route.setName("Canal");
        route.setTransports(Arrays.asList("walk", "bike"));
        route.addPoint(point(5000L, 0));
        route.addPoint(point(5000L, 1));
        // The first save assigns an id. Saving again after adding a third point is expected to
        // update that route rather than add one, which is why the list below holds a single route
        // with three points.
        assertTrue(database.saveRoute(route));
        assertNotNull(route.getId());

        route.addPoint(point(5000L, 2));
        assertTrue(database.saveRoute(route));
        List<Route> routes = database.getRoutes();
        assertEquals(1, routes.size());
        assertEquals("Canal", routes.get(0).getName());
        assertEquals(Arrays.asList("walk", "bike"), routes.get(0).getTransports());
        List<TrackPoint> points = database.getPoints(routes.get(0));
        assertEquals(3, points.size());
        // The test expects points back in the order they were added: the one built with index 1
        // carries time 65000 and latitude 52.501.
        assertEquals(65000L, points.get(1).getTime());
        assertEquals(52.501, points.get(1).getLatitude(), 1e-9);

        assertTrue(database.deleteRoute(routes.get(0)));
        assertTrue(database.getRoutes().isEmpty());
        // This queries with the route object read before deletion, to check that its points went
        // with it.
        assertTrue(database.getPoints(routes.get(0)).isEmpty());
    }

    @Test
    public void currentRouteIsTheTemporaryOneUntilANewOneIsAsked() {
        MovementDatabase database = app().getStorage();
        // The current route starts without an id. Saving it gives it one, yet the test expects
        // getRoutes to leave it out.
        Route current = database.getCurrentRoute();
        assertNull(current.getId());
        current.addPoint(point(0L, 0));
        database.saveRoute(current);

        assertTrue(database.getRoutes().isEmpty());
        // Asking again without the flag is expected to resume the same saved route, still holding
        // its one point.
        Route resumed = database.getCurrentRoute();
        assertEquals(current.getId(), resumed.getId());
        assertEquals(1, resumed.getPoints().size());

        // Passing true asks for a new, empty current route. The old route's points are expected to
        // be gone from storage, so the temporary route is replaced rather than kept.
        Route fresh = database.getCurrentRoute(true);
        assertNull(fresh.getId());
        assertTrue(fresh.getPoints().isEmpty());
        assertTrue(database.getPoints(resumed).isEmpty());
    }
}
