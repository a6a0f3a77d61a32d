/*
 * Feeds JsonMapper records shaped like the service's JSON replies and checks the model objects it
 * builds. The record's 'class' field decides what comes out: a route, a label as Tour, an asset as
 * TransportMode, a user as Place, or null for an unknown class. The constants use single quotes
 * and are nested into one another, so ROUTE carries LABEL, ASSET and AGGREGATIONS. Search results
 * arrive as one NamedGroup per result container, each holding records of mixed classes.
 */
package de.miviria.mymovement.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.miviria.mymovement.AppTestRunner;
import de.miviria.mymovement.AppUtils;
import de.miviria.mymovement.bridge.JsImageBridge;
import de.miviria.mymovement.model2.NamedGroup;
import de.miviria.mymovement.model2.Place;
import de.miviria.mymovement.model2.Route;
import de.miviria.mymovement.model2.Tour;
import de.miviria.mymovement.model2.TransportMode;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class JsonMapperTest {
    private final JsonMapper mapper = new JsonMapper();

    static final String ASSET = "{'class':'asset','id':7,'latitude':52.5,'longitude':13.4,"
            + "'thumb':'https://h/asset/7/thumb','image':'https://h/asset/7/image'}";
    static final String LABEL = "{'class':'label','id':3,'name':'Alps','url':'https://h/share/label/3','visibility':2,"
            + "'editable':false}";
    /**
     * These figures are shared by ROUTE and the user record. Distance 0.13, duration 60 and
     * maxSpeed 2.5 are read back below as attributes.
     */
    static final String AGGREGATIONS = "{'avgSpeed':1.5,'maxSpeed':2.5,'maxHeight':40,'minHeight':30,'distance':0.13,"
            + "'duration':60,'points':2,'startTimestamp':1000}";
    static final String ROUTE = "{'class':'route','id':12,'name':'Ridge','visibility':0,'viewable':false,'editable':true,"
            + "'timestamp':1500000000,'aggregations':" + AGGREGATIONS + ",'tags':['t'],'transports':['walk'],"
            + "'labels':[" + LABEL + "],'assets':[" + ASSET + "],'locations':[[52.5,13.4]],"
            + "'urls':{'web':'https://h/share/route/12'}}";

    @Test
    public void routeWithItsLabelsPhotosAndFigures() throws Exception {
        Route route = mapper.parseObject(new JSONObject(ROUTE), Route.class);

        assertEquals("12", route.getId());
        assertTrue(route.isUploaded());
        assertTrue(AppUtils.canEdit("edit", route));
        // The record's timestamp is in seconds, and the Date is expected at 1000 times that:
        // 1500000000 × 1000 = 1500000000000 ms.
        assertEquals(new Date(1500000000000L), route.getDate());
        // Both figures are compared through their boxed types. Distance must come back as a Float,
        // and duration as an Integer, since assertEquals on objects treats Integer 60 and Long 60
        // as unequal.
        assertEquals(0.13f, (Float) route.getAttribute("distance"), 1e-6);
        assertEquals(60, route.getAttribute("duration"));
        assertEquals(Arrays.asList("walk"), route.getTransports());
        assertEquals("Alps", route.getLabels().get(0).getName());
        assertEquals(52.5, route.getPoints().get(0).getLatitude(), 1e-9);
        // The 'web' entry of the record's urls object is kept as a route property.
        assertEquals("https://h/share/route/12", route.getProperty("web"));
        // The bridge is expected to list each photo as [latitude, longitude, thumb, image], with
        // each slash written as \/ in the JSON text.
        assertEquals("[[52.5,13.4,\"https:\\/\\/h\\/asset\\/7\\/thumb\",\"https:\\/\\/h\\/asset\\/7\\/image\"]]",
                imagesOf(route));

        JSONObject withoutUrls = new JSONObject(ROUTE);
        withoutUrls.remove("urls");
        // Without urls the whole route is rejected: the mapper is expected to return null rather
        // than a partial route.
        assertNull(mapper.parseObject(withoutUrls, Route.class));
    }

    private static String imagesOf(Route route) {
        // The bridge is built with null, and the test relies only on setRoute and getImages.
        JsImageBridge bridge = new JsImageBridge(null);
        bridge.setRoute(route);
        return bridge.getImages();
    }

    @Test
    public void labelPhotoAndStatistics() throws Exception {
        Tour label = mapper.parseObject(new JSONObject(LABEL), Tour.class);
        assertEquals("3", label.getId());
        assertEquals("https://h/share/label/3", label.getUrl());
        // Visibility 2 comes straight from LABEL, and its editable false is expected to make
        // canEdit refuse.
        assertTrue(label.hasVisibility(2));
        assertTrue(!AppUtils.canEdit("edit", label));

        // The 'asset' record maps to TransportMode, which holds the photo's id and its two URLs.
        TransportMode photo = mapper.parseObject(new JSONObject(ASSET), TransportMode.class);
        assertEquals("7", photo.getId());
        assertEquals("https://h/asset/7/thumb", photo.getThumbUrl());
        assertEquals("https://h/asset/7/image", photo.getImageUrl());

        Place user = mapper.parseObject(new JSONObject("{'class':'user','id':'u','name':'Una','aggregations':"
                + AGGREGATIONS + "}"), Place.class);
        assertEquals(2.5f, (Float) user.getAttribute("maxSpeed"), 1e-6);
        // A class the mapper does not know yields null rather than an exception.
        assertNull(mapper.parseObject(new JSONObject("{'class':'unknown'}"), Place.class));
    }

    @Test
    public void searchResultGroupsItsRecordsByClass() throws Exception {
        // Two result containers, 'keyword' holding ROUTE and 'labels' holding LABEL. Each becomes
        // one NamedGroup named by its type, in list order.
        JSONArray list = new JSONArray("[{'class':'result_container','type':'keyword','list':[" + ROUTE + "]},"
                + "{'class':'result_container','type':'labels','list':[" + LABEL + "]}]");
        NamedGroup routes = mapper.parseList(list, NamedGroup.class).get(0);
        NamedGroup labels = mapper.parseList(list, NamedGroup.class).get(1);

        assertEquals("keyword", routes.getName());
        // Items inside a group are typed by their own 'class' field, so the route record becomes a
        // Route and the label record a Tour.
        assertTrue(routes.getItems().get(0) instanceof Route);
        assertEquals("labels", labels.getName());
        assertEquals("Alps", ((Tour) labels.getItems().get(0)).getName());
    }
}
