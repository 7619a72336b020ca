package kr.co.alsadex.transitguidekorea.route.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Wraps one segment together with its type id. The type id decides which segment class is rebuilt
 * when reading from a parcel.
 */
public final class RouteItem<T extends RouteSegment> implements Parcelable {
    private int code;
    /**
     * info 정보의 type id
     */
    private int type;
    private int rank;
    private int count;
    private int flags;
    private T item;

    public RouteItem(int code, int type, int rank, int count, int flags) {
        this.code = code;
        this.type = type;
        this.rank = rank;
        this.count = count;
        this.flags = flags;
    }

    /**
     * Colours the characters from start up to, but not including, end. The span is
     * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted later at either edge stays uncoloured.
     * start and end must lie within the string, or setSpan throws.
     */
    public static SpannableStringBuilder createColoredText(int color, String string, int start, int end) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string);
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(color);
        spannableStringBuilder.setSpan(fgcspan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    public int getFlags() {
        return flags;
    }

    public int getCount() {
        return count;
    }

    public T getItem() {
        return item;
    }

    public int getType() {
        return type;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Nothing here checks the item against type. createFromParcel casts by type, so a mismatch
     * fails with ClassCastException when reading.
     */
    public void setItem(T item) {
        this.item = item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(type);
        dest.writeInt(rank);
        dest.writeInt(count);
        dest.writeInt(this.flags);
        // The item is written last, after type. That way the reader knows which class to expect
        // before it reads the item. A null item comes back as null.
        dest.writeParcelable(item, 0);
    }

    public static final Parcelable.Creator<RouteItem> CREATOR = new Parcelable.Creator<RouteItem>() {
        @Override
        public RouteItem createFromParcel(Parcel source) {
            int code = source.readInt();
            int type = source.readInt();
            int rank = source.readInt();
            int count = source.readInt();
            int flags = source.readInt();
            RouteItem routeItem = new RouteItem(code, type, rank, count, flags);
            // Type ids: 1 is SubwayLineInfo, 2 DetailedRoute, 3 WalkSegment, 4 SubwayTransferInfo,
            // 5 RouteMinutes, 6 RouteMeters, 7 TransitRoute. For any other type the item stays
            // null.
            switch (type) {
                case 7:
                    routeItem.setItem((TransitRoute) source.readParcelable(TransitRoute.class.getClassLoader()));
                    break;
                case 2:
                    routeItem.setItem((DetailedRoute) source.readParcelable(DetailedRoute.class.getClassLoader()));
                    break;
                case 6:
                    routeItem.setItem((RouteMeters) source.readParcelable(RouteMeters.class.getClassLoader()));
                    break;
                case 5:
                    routeItem.setItem((RouteMinutes) source.readParcelable(RouteMinutes.class.getClassLoader()));
                    break;
                case 4:
                    routeItem.setItem((SubwayTransferInfo) source.readParcelable(SubwayTransferInfo.class.getClassLoader()));
                    break;
                case 3:
                    routeItem.setItem((WalkSegment) source.readParcelable(WalkSegment.class.getClassLoader()));
                    break;
                case 1:
                    routeItem.setItem((SubwayLineInfo) source.readParcelable(SubwayLineInfo.class.getClassLoader()));
                    break;
            }

            return routeItem;
        }

        @Override
        public RouteItem[] newArray(int size) {
            return new RouteItem[size];
        }
    };
}
