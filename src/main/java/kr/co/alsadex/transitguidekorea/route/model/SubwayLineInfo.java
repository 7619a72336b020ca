/*
 * A subway leg that adds seven line-specific fields to the base segment fields and offers static
 * lookups keyed by a lane number. The lookups map one lane number to a colour int and to three
 * drawable resource ids. Each lookup is a separate switch with its own fixed fallback for numbers
 * it does not list. Instances are parcelled with the base fields first and then the seven fields
 * of this class, and CREATOR reads them back in the same order and passes them to the constructor.
 */
package kr.co.alsadex.transitguidekorea.route.model;

import android.os.Parcel;
import android.os.Parcelable;

import kr.co.alsadex.transitguidekorea.R;

public final class SubwayLineInfo extends RouteSegment implements Parcelable {

    private int startStationId;
    private String lineName;
    private int subwayCode;
    private int stationCount;
    private String way;
    private int level;
    private String door;

    public SubwayLineInfo(
            int trafficType,
            int distance,
            int sectionTime,
            Place startStation,
            Place endStation,
            int startStationId,
            String lineName,
            int subwayCode,
            int stationCount,
            String way,
            int level,
            String door) {
        // The base fields are stored by RouteSegment, but this class writes and reads them itself
        // in writeToParcel and CREATOR.
        super(trafficType, distance, sectionTime, startStation, endStation);
        this.startStationId = startStationId;
        this.lineName = lineName;
        this.subwayCode = subwayCode;
        this.stationCount = stationCount;
        this.way = way;
        this.level = level;
        this.door = door;
    }

    /**
     * Returns a colour int whose top byte is always ff, so it is opaque as an Android colour.
     * Several lane numbers share one colour: 2, 14, 15, 31, 42, 51, 72 and 107 all give
     * 0xff37b42d, and 19, 103 and 104 all give 0xff7dc4a5.
     */
    public static int getLineColor(int laneNumber) {
        switch (laneNumber) {
            case 2:
            case 14:
            case 15:
            case 31:
            case 42:
            case 51:
            case 72:
            case 107:
                return 0xff37b42d;
            case 3:
            case 41:
            case 71:
                return 0xfffa5f2c;
            case 4:
            case 74:
                return 0xff1e97db;
            case 5:
            case 16:
            case 17:
            case 79:
                return 0xff893bb6;
            case 6:
                return 0xff9a4f11;
            case 7:
                return 0xff606d00;
            case 8:
                return 0xffe71e6e;
            case 9:
            case 73:
                return 0xffbf9f1e;
            case 19:
            case 103:
            case 104:
                return 0xff7dc4a5;
            case 21:
                return 0xff6691c9;
            case 22:
                return 0xffed8000;
            case 43:
                return 0xfffab82c;
            case 100:
            case 111:
                return 0xffedb217;
            case 101:
                return 0xff71b8e5;
            case 102:
                return 0xfff78d46;
            case 108:
                return 0xff26a97f;
            case 109:
                return 0xffa8022d;
            case 110:
                return 0xffff8e00;
            case 113:
                return 0xffb7c452;
            case 114:
                return 0xff81a913;

            // Reached for every number without a case, for example 1, 112 or any negative value.
            // No listed case returns 0xff003499, so getting this value back shows that the number
            // had no case.
            default:
                return 0xff003499;
        }
    }

    /**
     * Returns the drawable id for a lane's end icon. Each case returns directly and there is no
     * default label, so any number not listed falls out of the switch to the return after it.
     */
    public static int getEndIconResId(int laneNumber) {
        switch (laneNumber) {
            case 1:
                return R.drawable.icon_subway_seoul_1_end;
            case 2:
                return R.drawable.icon_subway_seoul_2_end;
            case 3:
                return R.drawable.icon_subway_seoul_3_end;
            case 4:
                return R.drawable.icon_subway_seoul_4_end;
            case 5:
                return R.drawable.icon_subway_seoul_5_end;
            case 6:
                return R.drawable.icon_subway_seoul_6_end;
            case 7:
                return R.drawable.icon_subway_seoul_7_end;
            case 8:
                return R.drawable.icon_subway_seoul_8_end;
            case 9:
                return R.drawable.icon_subway_seoul_9_end;
            case 31:
                return R.drawable.icon_subway_daejeon_31_end;
            case 41:
                return R.drawable.icon_subway_daegu_41_end;
            case 42:
                return R.drawable.icon_subway_daegu_42_end;
            case 43:
                // Lane 43 maps to the icon_subway_daegu_3 drawables in all three icon lookups, not
                // to one named with 43.
                return R.drawable.icon_subway_daegu_3_end;
            case 51:
                return R.drawable.icon_subway_gwangju_51_end;
            case 71:
                return R.drawable.icon_subway_busan_71_end;
            case 72:
                return R.drawable.icon_subway_busan_72_end;
            case 73:
                return R.drawable.icon_subway_busan_73_end;
            case 74:
                return R.drawable.icon_subway_busan_74_end;
            case 79:
                return R.drawable.icon_subway_busan_79_end;
            case 107:
                return R.drawable.icon_subway_ever_end;
            case 108:
                return R.drawable.icon_subway_seoul_108_end;
            case 109:
                return R.drawable.icon_subway_seoul_109_end;
            case 110:
                return R.drawable.icon_subway_seoul_110_end;
            case 111:
                return R.drawable.icon_subway_seoul_111_end;
            case 112:
                return R.drawable.icon_subway_seoul_112_end;
            case 113:
                return R.drawable.icon_subway_seoul_113_end;
            case 100:
                return R.drawable.icon_subway_seoul_100_end;
            case 101:
                return R.drawable.icon_subway_seoul_101_end;
            /**
             * 공항철도
             */
            case 102:
                return R.drawable.icon_subway_air_end;
            // 103 and 104 share one drawable here and in the other two icon lookups, and they
            // share a colour in getLineColor as well.
            case 103:
            case 104:
                return R.drawable.icon_subway_seoul_103_end;
            case 21:
                return R.drawable.icon_subway_seoul_21_end;
            case 22:
                return R.drawable.icon_subway_seoul_22_end;
        }

        // Fallback for unlisted numbers. It is the same id that case 1 returns, so the result
        // alone cannot show whether the lane number had a case.
        return R.drawable.icon_subway_seoul_1_end;
    }

    /**
     * Returns the plain icon id for a lane number. The three icon lookups are parallel switches: a
     * lane added to one but not the others gets the icon_subway_seoul_1 family fallback from those
     * others. Lane numbers 14, 15, 16, 17 and 19 have a colour in getLineColor but no case in any
     * icon lookup.
     */
    public static int getIconResId(int laneNumber) {
        switch (laneNumber) {
            case 1:
                return R.drawable.icon_subway_seoul_1;
            case 2:
                return R.drawable.icon_subway_seoul_2;
            case 3:
                return R.drawable.icon_subway_seoul_3;
            case 4:
                return R.drawable.icon_subway_seoul_4;
            case 5:
                return R.drawable.icon_subway_seoul_5;
            case 6:
                return R.drawable.icon_subway_seoul_6;
            case 7:
                return R.drawable.icon_subway_seoul_7;
            case 8:
                return R.drawable.icon_subway_seoul_8;
            case 9:
                return R.drawable.icon_subway_seoul_9;
            case 31:
                return R.drawable.icon_subway_daejeon_31;
            case 41:
                return R.drawable.icon_subway_daegu_41;
            case 42:
                return R.drawable.icon_subway_daegu_42;
            case 43:
                return R.drawable.icon_subway_daegu_3;
            case 51:
                return R.drawable.icon_subway_gwangju_51;
            case 71:
                return R.drawable.icon_subway_busan_71;
            case 72:
                return R.drawable.icon_subway_busan_72;
            case 73:
                return R.drawable.icon_subway_busan_73;
            case 74:
                return R.drawable.icon_subway_busan_74;
            case 79:
                return R.drawable.icon_subway_busan_79;
            case 107:
                return R.drawable.icon_subway_ever;
            case 108:
                return R.drawable.icon_subway_seoul_108;
            case 109:
                return R.drawable.icon_subway_seoul_109;
            case 110:
                return R.drawable.icon_subway_seoul_110;
            case 111:
                return R.drawable.icon_subway_seoul_111;
            case 112:
                return R.drawable.icon_subway_seoul_112;
            case 113:
                return R.drawable.icon_subway_seoul_113;
            case 114:
                return R.drawable.icon_subway_seoul_114;
            case 100:
                return R.drawable.icon_subway_seoul_100;
            case 101:
                return R.drawable.icon_subway_seoul_101;
            /**
             * 공항철도
             */
            case 102:
                return R.drawable.icon_subway_air;
            case 103:
            case 104:
                return R.drawable.icon_subway_seoul_103;
            case 21:
                return R.drawable.icon_subway_seoul_21;
            case 22:
                return R.drawable.icon_subway_seoul_22;
        }

        // Fallback for unlisted numbers, equal to the id for case 1; for example getIconResId(16)
        // returns this id.
        return R.drawable.icon_subway_seoul_1;
    }

    /**
     * Returns the route-icon variant of each lane's drawable over the same keys as getIconResId,
     * with its own fallback below.
     */
    public static int getRouteIconResId(int laneNumber) {
        switch (laneNumber) {
            case 1:
                return R.drawable.icon_subway_seoul_1_rte;
            case 2:
                return R.drawable.icon_subway_seoul_2_rte;
            case 3:
                return R.drawable.icon_subway_seoul_3_rte;
            case 4:
                return R.drawable.icon_subway_seoul_4_rte;
            case 5:
                return R.drawable.icon_subway_seoul_5_rte;
            case 6:
                return R.drawable.icon_subway_seoul_6_rte;
            case 7:
                return R.drawable.icon_subway_seoul_7_rte;
            case 8:
                return R.drawable.icon_subway_seoul_8_rte;
            case 9:
                return R.drawable.icon_subway_seoul_9_rte;
            case 31:
                return R.drawable.icon_subway_daejeon_31_rte;
            case 41:
                return R.drawable.icon_subway_daegu_41_rte;
            case 42:
                return R.drawable.icon_subway_daegu_42_rte;
            case 43:
                return R.drawable.icon_subway_daegu_3_rte;
            case 51:
                return R.drawable.icon_subway_gwangju_51_rte;
            case 71:
                return R.drawable.icon_subway_busan_71_rte;
            case 72:
                return R.drawable.icon_subway_busan_72_rte;
            case 73:
                return R.drawable.icon_subway_busan_73_rte;
            case 74:
                return R.drawable.icon_subway_busan_74_rte;
            case 79:
                return R.drawable.icon_subway_busan_79_rte;
            case 107:
                return R.drawable.icon_subway_ever_rte;
            case 108:
                return R.drawable.icon_subway_seoul_108_rte;
            case 109:
                return R.drawable.icon_subway_seoul_109_rte;
            case 110:
                return R.drawable.icon_subway_seoul_110_rte;
            case 111:
                return R.drawable.icon_subway_seoul_111_rte;
            case 112:
                return R.drawable.icon_subway_seoul_112_rte;
            case 113:
                return R.drawable.icon_subway_seoul_113_rte;
            case 114:
                return R.drawable.icon_subway_seoul_114_rte;
            case 100:
                return R.drawable.icon_subway_seoul_100_rte;
            case 101:
                return R.drawable.icon_subway_seoul_101_rte;
            /**
             * 공항철도
             */
            case 102:
                return R.drawable.icon_subway_air_rte;
            case 103:
            case 104:
                return R.drawable.icon_subway_seoul_103_rte;
            case 21:
                return R.drawable.icon_subway_seoul_21_rte;
            case 22:
                return R.drawable.icon_subway_seoul_22_rte;
        }

        // Fallback for unlisted numbers, equal to the id for case 1.
        return R.drawable.icon_subway_seoul_1_rte;
    }

    public int getStationCount() {
        return stationCount;
    }

    public int getSubwayCode() {
        return subwayCode;
    }

    /**
     * Holds whatever string was passed in. Because CREATOR uses readString, a null written by
     * writeToParcel comes back as null, so callers must allow null here and in getDoor.
     */
    public String getWay() {
        return way;
    }

    public String getDoor() {
        return door;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five base fields go first, in the same order the other segment subclasses use, then
        // the seven fields of this class. CREATOR reads in exactly this sequence, so a new field
        // must be added at the same position in both places, or every later value is read into the
        // wrong variable.
        dest.writeInt(trafficType);
        dest.writeInt(distance);
        dest.writeInt(sectionTime);
        // Each place is a nested parcelable written with flags 0; a null place is written as null
        // and read back as null.
        dest.writeParcelable(startStation, 0);
        dest.writeParcelable(endStation, 0);
        dest.writeInt(startStationId);
        dest.writeString(lineName);
        dest.writeInt(subwayCode);
        dest.writeInt(stationCount);
        dest.writeString(way);
        dest.writeInt(level);
        dest.writeString(door);
    }

    public static final Parcelable.Creator<SubwayLineInfo> CREATOR = new Parcelable.Creator<SubwayLineInfo>() {
        @Override
        public SubwayLineInfo createFromParcel(Parcel source) {
            int trafficType = source.readInt();
            int distance = source.readInt();
            int sectionTime = source.readInt();
            // One class loader serves both places. Passing Place's own loader lets readParcelable
            // resolve the app class, which a null loader might not.
            ClassLoader classLoader = Place.class.getClassLoader();
            Place startStation = source.readParcelable(classLoader);
            Place endStation = source.readParcelable(classLoader);
            // The seven fields of this class are read only after both places, matching the write
            // order.
            int startStationId = source.readInt();
            String lineName = source.readString();
            int subwayCode = source.readInt();
            int stationCount = source.readInt();
            String way = source.readString();
            int level = source.readInt();
            String door = source.readString();
            // Arguments are passed in constructor order, which differs from no step of the read
            // order, so the fields land in the same slots they were written from.
            return new SubwayLineInfo(trafficType, distance, sectionTime, startStation, endStation, startStationId, lineName, subwayCode, stationCount, way, level, door);
        }

        @Override
        public SubwayLineInfo[] newArray(int size) {
            return new SubwayLineInfo[size];
        }
    };
}
