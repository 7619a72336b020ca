/*
 * Holds one route row as five ints (index, type, two icon resource ids and a colour) plus an
 * optional RouteSegment payload, and sends it across Android Parcels. The constructor sets the
 * ints and setItem attaches the payload afterwards. writeToParcel appends the payload after the
 * ints. On reading, CREATOR uses the stored type to choose which segment class to unparcel, so
 * type and the payload's class must agree for a round trip to restore the item. createColoredText
 * is a standalone helper that needs no instance.
 */
package kr.co.alsadex.transitguidekorea.route.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public final class RouteItem<T extends RouteSegment> implements Parcelable {
    private int index;
    /**
     * info 정보의 type id
     */
    private int type;
    private int iconResId;
    private int typeIconResId;
    private int color;
    /**
     * Not set by the constructor, so it stays null until setItem is called; writeToParcel passes
     * it to writeParcelable as it is, and a null item is written and read back as null.
     */
    private T item;

    public RouteItem(int index, int type, int iconResId, int typeIconResId, int color) {
        this.index = index;
        this.type = type;
        this.iconResId = iconResId;
        this.typeIconResId = typeIconResId;
        this.color = color;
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

    public int getColor() {
        return color;
    }

    public int getTypeIconResId() {
        return typeIconResId;
    }

    public T getItem() {
        return item;
    }

    public int getType() {
        return type;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * CREATOR calls this after construction to attach the unparcelled payload; any other caller
     * does the same once the segment is known.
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
        // The five ints go first and in this order because createFromParcel reads them back by
        // position, and it needs type before it reaches the payload.
        dest.writeInt(index);
        dest.writeInt(type);
        dest.writeInt(iconResId);
        dest.writeInt(typeIconResId);
        dest.writeInt(color);
        // The payload comes last so the reader already holds type when it gets here; flags 0 means
        // no PARCELABLE_WRITE_RETURN_VALUE hint is passed to the nested object.
        dest.writeParcelable(item, 0);
    }

    /**
     * The creator is raw-typed, so the payload's type parameter is not checked when reading; the
     * cast in each switch case is the only check.
     */
    public static final Parcelable.Creator<RouteItem> CREATOR = new Parcelable.Creator<RouteItem>() {
        @Override
        public RouteItem createFromParcel(Parcel source) {
            int index = source.readInt();
            int type = source.readInt();
            int iconResId = source.readInt();
            int typeIconResId = source.readInt();
            int color = source.readInt();
            // The item is built with a null payload first; the switch below reads the nested
            // parcelable and attaches it.
            RouteItem routeItem = new RouteItem(index, type, iconResId, typeIconResId, color);
            // type picks the class loader and the cast: a type of 3, for example, reads a
            // WalkSegment and 4 reads a SubwayTransferInfo. For any type without a case, the
            // nested parcelable is not read and item stays null. If the stored object is not of
            // the class its type names, the cast throws ClassCastException.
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
            // Required by Parcelable.Creator for creating arrays of this type; the slots start as
            // null.
            return new RouteItem[size];
        }
    };
}
