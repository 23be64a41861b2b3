/*
 * Checks SQLiteHandler's three stores: pending orders kept in insertion order and deleted by id or
 * all at once, named boolean states, and a single driver row that is replaced, read back and
 * deleted. Each test starts from an empty database, as the counts and empty reads assume.
 */
package com.obsator.taxi.driver.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obsator.taxi.driver.obj.CostumerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHandlerTest {
    private final SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());

    /**
     * Builds an order whose id is also used for a second id, so "11" gives "c11"; only the name
     * and destination vary.
     */
    private static CostumerData order(String id, String name, String destination) {
        return new CostumerData(name, "0812", "Jl. Merdeka 1", destination, "c" + id, "-6.2", "106.8",
                "-6.3", "106.9", "4.2", "Rp. 25,000", id, "");
    }

    @Test
    public void pendingOrdersAreListedInOrderAndDeletedOneOrAll() {
        db.addOrder(order("11", "Ani", "Monas"));
        // A null destination is stored and read back as null.
        db.addOrder(order("12", "Rudi", null));
        db.addOrder(order("13", "Sari", "Kota"));
        assertEquals(3, db.getRowOrderCount());
        ArrayList<CostumerData> orders = db.getOrder();
        assertEquals("Ani", orders.get(0).getFull_name());
        assertEquals("Monas", orders.get(0).getDlocation_detail());
        assertEquals("Rp. 25,000", orders.get(0).getPrice());
        assertNull(orders.get(1).getDlocation_detail());

        // Deletes by order id; the rest keep their order, so Sari moves from index 2 to 1.
        db.deleteOrderItem("12");
        assertEquals(2, db.getRowOrderCount());
        assertEquals("Sari", db.getOrder().get(1).getFull_name());

        db.deleteOrder();
        assertEquals(0, db.getRowOrderCount());
    }

    @Test
    public void statesAreFalseUntilSetAndKeepTheLastValue() {
        // A state that was never set reads as false.
        assertFalse(db.getState("blockorder"));
        db.setState("blockorder", true);
        db.setState("incoming", true);
        // A later write to the same name replaces the earlier one.
        db.setState("incoming", false);
        assertTrue(db.getState("blockorder"));
        assertFalse(db.getState("incoming"));
    }

    @Test
    public void driverIsStoredReplacedAndDeleted() {
        // With no driver stored, reads return empty strings and not null.
        assertEquals("", db.getUserDetails().getFullName());
        assertEquals("", db.getUserID());
        db.addUser("1", "Old Driver", "old@taksi.id", "x", "");
        // Adding a second driver replaces the first, so the id reads 7 afterwards.
        db.addUser("7", "Budi Santoso", "budi@taksi.id", "rahasia", "http://localhost/budi.png");
        assertEquals("7", db.getUserID());
        assertEquals("budi@taksi.id", db.getUserDetails().getEmail());
        assertEquals("rahasia", db.getUserDetails().getPassword());
        db.deleteUsers();
        assertEquals("", db.getUserID());
        assertEquals("", db.getUserDetails().getPhoto());
    }
}
