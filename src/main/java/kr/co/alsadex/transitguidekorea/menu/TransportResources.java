/*
 * Maps transit type codes and train class names to display colours and drawable resource ids. Each
 * method is a plain lookup with a fallback: black for unknown route colours, the generic bus icon
 * for unknown bus types, the plain train icon for any train class but KTX, and the walking icon
 * for unknown traffic types.
 */
package kr.co.alsadex.transitguidekorea.menu;

import android.graphics.Color;

import kr.co.alsadex.transitguidekorea.R;

public final class TransportResources {

    public static int getFlightIcon() {
        return R.drawable.icon_sum_flight;
    }

    public static int getRouteColor(int routeType) {
        switch (routeType) {
            // Colours are ARGB ints with full alpha; several types share a colour, for example 4,
            // 6, 14 and 15.
            case 1: return 0xFF5B9DA4;
            case 2: return 0xFF7B79B6;
            case 3: return 0xFF17A924;
            case 4: return 0xFFCF4900;
            case 5: return 0xFF91E5FA;
            case 6: return 0xFFCF4900;
            case 10: return 0xFF17A924;
            case 11: return 0xFF174AA9;
            case 12: return 0xFF17A924;
            case 13: return 0xFFF7A400;
            case 14: return 0xFFCF4900;
            case 15: return 0xFFCF4900;
            case 20: return 0xFFF17F1F;
            case 21: return 0xFFF40B00;
            case 22: return 0xFFF40B00;
            case 26: return 0xFF7B68EE;
            // Any type not listed, such as 7 or 23, draws black.
            default: return Color.BLACK;
        }
    }

    public static int getBusIcon(int routeType) {
        switch (routeType) {
            case 1:  return R.drawable.icon_bus01;
            case 2:  return R.drawable.icon_bus02;
            case 3:  return R.drawable.icon_bus03;
            case 4:  return R.drawable.icon_bus04;
            // Some types reuse another type's icon: 5 shows icon_bus02, 20 shows icon_bus12, 21
            // and 22 show icon_bus13, and 26 shows icon_bus14.
            case 5:  return R.drawable.icon_bus02;
            case 6:  return R.drawable.icon_bus06;
            case 26: return R.drawable.icon_bus14;
            case 10: return R.drawable.icon_bus10;
            case 11: return R.drawable.icon_bus11;
            case 12: return R.drawable.icon_bus12;
            case 13: return R.drawable.icon_bus13;
            case 14: return R.drawable.icon_bus14;
            case 15: return R.drawable.icon_bus15;
            case 20: return R.drawable.icon_bus12;
            case 21: return R.drawable.icon_bus13;
            case 22: return R.drawable.icon_bus13;
            default: return R.drawable.icon_sum_bus;
        }
    }

    public static int getBusSumIcon(int routeType) {
        // Only type 5 gets the _e summary icon, the same split getTransportIcon makes for traffic
        // type 5.
        if (routeType == 5) {
            return R.drawable.icon_sum_bus_e;
        }
        return R.drawable.icon_sum_bus;
    }

    public static int getTrainIcon(String trainClass) {
        // equals is called on trainClass, so a null class throws NullPointerException; only "KTX"
        // changes the result.
        if (trainClass.equals("KTX")) {
            return R.drawable.icon_int_trf04;
        } else if (trainClass.equals("ITX-새마을")) {
            return R.drawable.icon_sum_train;
        } else if (trainClass.equals("무궁화")) {
            return R.drawable.icon_sum_train;
        } else if (trainClass.equals("누리로")) {
            return R.drawable.icon_sum_train;
        } else if (trainClass.equals("통근")) {
            return R.drawable.icon_sum_train;
        } else if (trainClass.equals("새마을")) {
            return R.drawable.icon_sum_train;
        }
        return R.drawable.icon_sum_train;
    }

    public static int getTransportIcon(int trafficType) {
        // 1 and 4 share the train icon, 2 and 6 the bus icon, and 7 the same flight icon as
        // getFlightIcon; 3 and every other value fall to walk_default.
        switch (trafficType) {
            case 1: {
                return R.drawable.icon_sum_train;
            }
            case 2:
            case 6:{
                return R.drawable.icon_sum_bus;
            }
            case 5: {
                return R.drawable.icon_sum_bus_e;
            }
            case 4: {
                return R.drawable.icon_sum_train;
            }
            case 7: {
                return R.drawable.icon_sum_flight;
            }
            default: {
                return R.drawable.walk_default;
            }
        }
    }
}
