/*
 * Robolectric tests that save bus, subway and place history through the model classes' static
 * methods on a Realm from DatabaseHelper, then check several behaviours: the top-three-by-count
 * lists, the newest-first lists of the remaining entries, counting of repeated saves, deletion,
 * migration of a schema-version-1 Realm, and refusal of a class outside the schema. Helpers repeat
 * each save a given number of times, pausing between saves so each one is later than the one
 * before. Result lists are turned into id lists so whole orders can be compared in one assertion.
 */
package kr.co.alsadex.transitguidekorea.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // Each screen opens its own Realm through a fresh DatabaseHelper.
    private Realm open() {
        // Tests that close one instance and call this again expect the saved entries to still be
        // there in the new instance.
        return new DatabaseHelper(context).getRealm();
    }

    private static void later() throws InterruptedException {
        // A 5 ms pause so consecutive saves fall at distinct, increasing times; every newest-first
        // assertion relies on that strict order.
        Thread.sleep(5);
    }

    private static void saveBus(Realm realm, String id, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // The second argument is the part of the id before the first "@", e.g. "1" for "1@-1";
            // the other arguments are the same for every entry.
            BusHistory.saveHistory(realm, id, id.split("@")[0], "-1", 1, "Station " + id, null, 4000);
            later();
        }
    }

    private static void saveSubway(Realm realm, String id, int region, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            SubwayHistory.saveStation(realm, id, "Name " + id, "1", region, 1);
            later();
        }
    }

    private static void savePlace(Realm realm, String id, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            VisitedPlace.savePlace(realm, id, "Name " + id, "Addr " + id, "127.0", "37.5");
            later();
        }
    }

    private static List<String> busIds(List<BusHistory> list) {
        List<String> ids = new ArrayList<>();
        for (BusHistory h : list) ids.add(h.getBusHistoryID());
        return ids;
    }

    private static List<String> subwayIds(List<SubwayHistory> list) {
        List<String> ids = new ArrayList<>();
        for (SubwayHistory h : list) ids.add(h.getStationID());
        return ids;
    }

    private static List<String> placeIds(List<VisitedPlace> list) {
        List<String> ids = new ArrayList<>();
        for (VisitedPlace p : list) ids.add(p.getPlaceId());
        return ids;
    }

    @Test
    public void busHistoryListsTopThreeByUseThenTheRestNewestFirst() throws Exception {
        Realm realm = open();
        // Save counts are 1, 1, 2, 3, 4 in save order, so the top three by count are 5 (4 saves),
        // 4 (3) and 3 (2), and the rest, newest first, are 2 then 1.
        saveBus(realm, "1@-1", 1);
        saveBus(realm, "2@-1", 1);
        saveBus(realm, "3@-1", 2);
        saveBus(realm, "4@-1", 3);
        saveBus(realm, "5@-1", 4);
        // Closing and reopening checks that the entries outlive the instance that saved them.
        realm.close();

        realm = open();
        List<BusHistory> best = BusHistory.getRecentBusHistories(realm);
        assertEquals(List.of("5@-1", "4@-1", "3@-1"), busIds(best));
        assertEquals("Station 5@-1", best.get(0).getBusStationName());
        // The remainder list leaves out the three entries already returned by the top list.
        assertEquals(List.of("2@-1", "1@-1"), busIds(BusHistory.loadBusHistories(realm)));
    }

    @Test
    public void subwayHistoryListsTopThreeThenTheRestOfTheRegionNewestFirst() throws Exception {
        Realm realm = open();
        // Region 7000's "204" has the highest count, 5, yet must stay out of region 1000's lists;
        // region 1000's counts 1, 1, 2, 3, 4 give top 207, 206, 205 and remainder 202@203 then
        // 201.
        saveSubway(realm, "201", 1000, 1);
        saveSubway(realm, "202@203", 1000, 1);
        saveSubway(realm, "204", 7000, 5);
        saveSubway(realm, "205", 1000, 2);
        saveSubway(realm, "206", 1000, 3);
        saveSubway(realm, "207", 1000, 4);

        List<SubwayHistory> best = SubwayHistory.getRecentStations(realm, 1000, 1);
        assertEquals(List.of("207", "206", "205"), subwayIds(best));
        // The top entry's count equals its four saves.
        assertEquals(4, best.get(0).getCount());
        assertEquals(List.of("202@203", "201"), subwayIds(SubwayHistory.loadSubwayHistories(realm, 1000, 1)));
        assertEquals(List.of("204"), subwayIds(SubwayHistory.getRecentStations(realm, 7000, 1)));
    }

    @Test
    public void visitedPlacesListTopThreeThenTheRestNewestFirst() throws Exception {
        Realm realm = open();
        // Same count pattern as the bus test; the "@" in "s@e" must not keep it out of either
        // list.
        savePlace(realm, "p1", 1);
        savePlace(realm, "s@e", 1);
        savePlace(realm, "p3", 2);
        savePlace(realm, "p4", 3);
        savePlace(realm, "p5", 4);

        List<VisitedPlace> top = VisitedPlace.getTopPlaces(realm);
        assertEquals(List.of("p5", "p4", "p3"), placeIds(top));
        // The fifth and sixth savePlace arguments are expected back through getPhone and
        // getCategory.
        assertEquals("127.0", top.get(0).getPhone());
        assertEquals("37.5", top.get(0).getCategory());
        List<VisitedPlace> rest = VisitedPlace.getPopularPlaces(realm);
        assertEquals(List.of("s@e", "p1"), placeIds(rest));
        // The assertions expect type 0 for "s@e" and type 1 for "p1".
        assertEquals(0, rest.get(0).getType());
        assertEquals(1, rest.get(1).getType());
    }

    @Test
    public void usingAnEntryAgainRaisesItsCountOnTheOneStoredEntry() throws Exception {
        Realm realm = open();
        // One save through this instance and two through the next must land on a single stored
        // entry with count 3, not on new entries.
        savePlace(realm, "p1", 1);
        realm.close();

        realm = open();
        savePlace(realm, "p1", 2);
        assertEquals(1, VisitedPlace.queryByCount(realm).size());
        assertEquals(3, VisitedPlace.queryByCount(realm).get(0).getCount());
    }

    @Test
    public void deletingOneEntryAndDeletingAll() throws Exception {
        Realm realm = open();
        saveSubway(realm, "201", 1000, 1);
        saveSubway(realm, "202", 1000, 1);
        saveSubway(realm, "203", 1000, 1);
        saveSubway(realm, "301", 2000, 1);
        saveBus(realm, "1@-1", 1);
        saveBus(realm, "2@-1", 1);
        savePlace(realm, "p1", 1);
        savePlace(realm, "s@e", 1);

        // Deleting one station leaves the rest of region 1000 newest first; deleting the region
        // then clears only region 1000, so 2000's "301" remains.
        SubwayHistory.deleteByStation(realm, 1000, "202", 1);
        assertEquals(List.of("203", "201"), subwayIds(SubwayHistory.queryByDate(realm, 1000, 1)));
        SubwayHistory.deleteByRegion(realm, 1000, 1);
        assertEquals(0, SubwayHistory.queryByDate(realm, 1000, 1).size());
        assertEquals(List.of("301"), subwayIds(SubwayHistory.queryByDate(realm, 2000, 1)));

        // Bus and place deletes follow the same pattern: one entry by id, then every entry of that
        // kind.
        BusHistory.deleteById(realm, "2@-1");
        assertEquals(List.of("1@-1"), busIds(BusHistory.queryByDate(realm)));
        BusHistory.deleteAll(realm);
        assertEquals(0, BusHistory.queryByDate(realm).size());

        VisitedPlace.deleteByPlaceId(realm, "s@e");
        assertEquals(List.of("p1"), placeIds(VisitedPlace.queryByDate(realm)));
        VisitedPlace.deleteAll(realm);
        assertEquals(0, VisitedPlace.queryByDate(realm).size());
    }

    @Test
    public void openingARealmKeptAtVersionOneRenamesTheListedStations() throws Exception {
        // Realm.init has to run before this direct getInstance, because this test opens the Realm
        // itself instead of through DatabaseHelper.
        Realm.init(context);
        // A Realm made at schema version 1 with the default configuration; the later open through
        // DatabaseHelper must reach the same store and migrate it, renaming old names, including
        // ones joined with "@".
        Realm old = Realm.getInstance(new RealmConfiguration.Builder().schemaVersion(1).build());
        SubwayHistory.saveStation(old, "101", "Keungogae", "1", 2000, 1);
        SubwayHistory.saveStation(old, "101@102", "Keungogae@Seomyeon", "1@1", 2000, 1);
        SubwayHistory.saveStation(old, "103@101", "Seomyeon@Keungogae", "1@1", 2000, 1);
        SubwayHistory.saveStation(old, "104", "Seomyeon", "1", 2000, 1);
        // Saved with language 3, this entry must be renamed to a different spelling from the
        // language-1 entries.
        SubwayHistory.saveStation(old, "105", "肯高盖", "1", 2000, 3);
        old.close();

        Realm realm = open();
        List<String> names = new ArrayList<>();
        for (SubwayHistory h : SubwayHistory.queryByCount(realm, 2000, 1)) names.add(h.getStationName());
        // Sorted so that the order queryByCount gives entries with equal counts does not matter to
        // the check.
        Collections.sort(names);
        assertEquals(List.of("Dong-gu Office", "Dong-gu Office@Seomyeon", "Seomyeon", "Seomyeon@Dong-gu Office"), names);
        assertEquals("东区厅", SubwayHistory.queryByCount(realm, 2000, 3).get(0).getStationName());
    }

    /**
     * Extends RealmObject but is absent from the model classes DefaultRealmModuleMediator lists,
     * so the open Realm must refuse it.
     */
    public static class Unlisted extends RealmObject {
    }

    @Test
    public void aModelClassOutsideTheSchemaIsRefused() {
        Realm realm = open();
        try {
            realm.where(Unlisted.class);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Unlisted is not part of the schema"));
        }
    }
}
