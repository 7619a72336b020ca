/*
 * Realm-stored history of visited places, one record per placeID with a visit count, a last-visit
 * date and a type flag. savePlace either creates a record with count 1 or, through incrementCount,
 * bumps the count and date of the existing one. getTopPlaces reads the three records with the
 * highest count, and getPopularPlaces reads up to 100 of the remaining records from the
 * date-sorted query. Both return new unmanaged VisitedPlace objects that hold type, id, name,
 * address, phone and category but no count or date. Queries name fields by the strings "placeID",
 * "count" and "date", so renaming those fields breaks them.
 */
package kr.co.alsadex.transitguidekorea.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VisitedPlace extends RealmObject {

    @PrimaryKey
    private String placeID;

    private String name;                // 이름
    private String address;             // 주소
    private String phone;               // 전화번호
    private String category;            // 카테고리
    /**
     * Set to 1 on first save and raised by one on each later save.
     */
    private int count;                  // 방문회수
    /**
     * Sorted on as "date" by queryByDate and accessed through the LastVisited methods.
     */
    private Date date;                  // 마지막 방문 시간
    private int type;                   // 장소 타입

    /**
     * Realm needs a public no-argument constructor; the query helpers also use it to build
     * unmanaged copies.
     */
    public VisitedPlace() {

    }

    /**
     * Builds an unmanaged object; count stays 0 and date stays null.
     */
    public VisitedPlace(int type, String placeId, String name, String address, String phone, String category) {

        writeType(type);
        writePlaceId(placeId);
        writeName(name);
        writeAddress(address);
        writePhone(phone);
        writeCategory(category);
    }

    // 카운트를 증가하는 메서드.
    public static void incrementCount(Realm realm, final String target) {
        // executeTransaction runs the block and commits before returning. findFirst returns null
        // when no record has target as its id, so callers pass only an id that exists, as
        // savePlace does.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                RealmQuery<VisitedPlace> query = bgRealm.where(VisitedPlace.class).equalTo("placeID", target);
                VisitedPlace place = query.findFirst();
                place.setCount(place.getCount() + 1);
                place.setLastVisited(new Date(System.currentTimeMillis()));
            }
        });
    }

    // 히스토리 삭제하기
    public static void deleteAll (Realm realm){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<VisitedPlace> dbResults = realm
                        .where(VisitedPlace.class)
                        .findAll();
                dbResults.deleteAllFromRealm();
            }
        });
    }

    // PlaceId를 통해 방문기록 삭제하기
    public static void deleteByPlaceId (Realm realm, final String placeID){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<VisitedPlace> dbResults = realm
                        .where(VisitedPlace.class)
                        .equalTo("placeID", placeID)
                        .findAll();
                // Removes only the element at index 0 of the matches; the primary key allows at
                // most one.
                dbResults.deleteFromRealm(0);
            }
        });
    }

    // 가장 자주 방문한 상위 3곳을 가져오는 메서드.
    public static ArrayList<VisitedPlace> getTopPlaces(final Realm realm) {
        RealmResults<VisitedPlace> results = queryByCount(realm);
        ArrayList<VisitedPlace> items = new ArrayList<VisitedPlace>();

        // With no history an empty list is returned; otherwise at most three copies come back, for
        // example counts 9, 7, 7, 2 give the first three in query order.
        if(results.size() == 0) return  items;

        items.clear();
        for(int i=0; i<results.size(); i++) {

            VisitedPlace place = new VisitedPlace();
            VisitedPlace result = results.get(i);

            place.writeType(result.getType());
            place.writePlaceId(result.getPlaceId());
            place.writeName(result.getName());
            place.writeAddress(result.getAddress());
            place.writePhone(result.getPhone());
            place.writeCategory(result.getCategory());

            items.add(place);
            if(i == 2){
                break;
            }
        }
        return items;
    }

    // 자주 방문한 3곳을 제외한 최근 방문 장소 (최대 100개)
    public static ArrayList<VisitedPlace> getPopularPlaces(final Realm realm) {

        // Collects the ids of the same top three that getTopPlaces returns, so they can be
        // excluded below.
        List<String> arrayListID = new ArrayList<>();
        arrayListID.clear();

        RealmResults<VisitedPlace> results = queryByCount(realm);
        ArrayList<VisitedPlace> items = new ArrayList<VisitedPlace>();

        if(results.size() == 0) return items;

        items.clear();
        for(int i=0; i<results.size(); i++) {

            VisitedPlace place = new VisitedPlace();
            VisitedPlace result = results.get(i);

            place.writeType(result.getType());
            place.writePlaceId(result.getPlaceId());
            place.writeName(result.getName());
            place.writeAddress(result.getAddress());
            place.writePhone(result.getPhone());
            place.writeCategory(result.getCategory());

            arrayListID.add(result.getPlaceId());

            if(i == 2){
                break;
            }
        }

        // Records outside the top three, capped at 100: with 150 records, 147 remain and the first
        // 100 are copied.
        results = queryByPlaceIds(realm, arrayListID);
        int size = results.size() <= 100 ? results.size() : 100;

        for(int i=0; i<size; i++) {

            VisitedPlace place = new VisitedPlace();
            VisitedPlace result = results.get(i);

            place.writeType(result.getType());
            place.writePlaceId(result.getPlaceId());
            place.writeName(result.getName());
            place.writeAddress(result.getAddress());
            place.writePhone(result.getPhone());
            place.writeCategory(result.getCategory());

            items.add(place);
        }
        return items;
    }

    // 주어진 placeId들을 제외한 기록을 날짜순으로 검색해오기
    public static RealmResults<VisitedPlace> queryByPlaceIds(Realm realm, List<String> arrayListID) {
        // Starts from the date-sorted results and adds one notEqualTo per id; Realm combines the
        // conditions with AND, so each listed id is left out, and an empty list keeps every
        // record.
        RealmQuery<VisitedPlace> query = queryByDate(realm).where();
        for (int i = 0; i < arrayListID.size(); i++) {
            query.notEqualTo("placeID", arrayListID.get(i));
        }
        return query.findAll();
    }

    public static RealmResults<VisitedPlace> queryByCount(Realm realm) {
        // Highest visit count first; findAllSorted runs the query and sorts it in one call.
        return realm
                .where(VisitedPlace.class)
                .findAllSorted("count", Sort.DESCENDING);
    }

    public static RealmResults<VisitedPlace> queryByDate(Realm realm) {
        // Newest last-visit date first.
        return realm
                .where(VisitedPlace.class)
                .findAllSorted("date", Sort.DESCENDING);
    }

    // 장소 저장 (이미 있으면 카운트 증가)
    public static void savePlace(final Realm realm, final String placeId, final String pName,
                                 final String pAddr, final String pPhone, final String pCategory) {

        RealmQuery<VisitedPlace> query = realm.where(VisitedPlace.class);
        RealmResults<VisitedPlace> items = query.equalTo("placeID", placeId).findAll();

        // No record yet: create one with this id as its primary key, count 1 and the current time.
        // Otherwise the existing record's count and date are updated in incrementCount's own
        // transaction.
        if(items.size() == 0){
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm bgRealm) {
                    VisitedPlace newPlace = bgRealm.createObject(VisitedPlace.class, placeId);
                    // Ids containing "@" are stored as type 0, all others as type 1.
                    if(placeId.contains("@")) {
                        newPlace.setType(0);
                    }
                    else {
                        newPlace.setType(1);
                    }
                    newPlace.setLastVisited(new Date(System.currentTimeMillis()));
                    newPlace.setName(pName);
                    newPlace.setAddress(pAddr);
                    newPlace.setPhone(pPhone);
                    newPlace.setCategory(pCategory);
                    newPlace.setCount(1);
                }
            });
        }
        else {
            incrementCount(realm, placeId);
        }
    }

    /**
     * Each getter delegates to a read method and each setter to a write method, and only the write
     * and read methods touch the fields.
     */
    public String getPlaceId() {
        return readPlaceId();
    }

    public String readPlaceId() {
        return placeID;
    }

    public String getName() {
        return readName();
    }

    public String readName() {
        return name;
    }

    public void setName(String name){
        writeName(name);
    }

    public String getAddress() {
        return readAddress();
    }

    public String readAddress() {
        return address;
    }

    public void setAddress(String address){
        writeAddress(address);
    }

    public String getPhone(){
        return readPhone();
    }

    public String readPhone() {
        return phone;
    }

    public void setPhone(String phone){
        writePhone(phone);
    }

    public String getCategory(){
        return readCategory();
    }

    public String readCategory() {
        return category;
    }

    public void setCategory(String category){
        writeCategory(category);
    }

    public int getCount(){
        return readCount();
    }

    public int readCount() {
        return count;
    }

    public void setCount(int count){
        writeCount(count);
    }

    /**
     * Returns null for objects built by the constructors or copied by the top and popular lists,
     * since those never set a date.
     */
    public Date readLastVisited() {
        return date;
    }

    public void setLastVisited(Date date){
        writeLastVisited(date);
    }

    public int getType(){
        return readType();
    }

    public int readType() {
        return type;
    }

    public void setType(int type){
        writeType(type);
    }

    /**
     * The shown callers use it only on unmanaged objects; a managed record gets its id from
     * createObject.
     */
    public void writePlaceId(String placeId) {
        this.placeID = placeId;
    }

    public void writeCategory(String pCategory) {
        this.category = pCategory;
    }

    public void writePhone(String pPhone) {
        this.phone = pPhone;
    }

    public void writeAddress(String pAddr) {
        this.address = pAddr;
    }

    public void writeName(String pName) {
        this.name = pName;
    }

    public void writeLastVisited(Date date) {
        this.date = date;
    }

    /**
     * incrementCount reads the count, adds one and writes it back through setCount within its
     * transaction.
     */
    public void writeCount(int count) {
        this.count = count;
    }

    public void writeType(int type) {
        this.type = type;
    }
}
