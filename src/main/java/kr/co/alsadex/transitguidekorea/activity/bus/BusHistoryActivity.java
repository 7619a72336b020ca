/*
 * Shows the user's saved bus searches as two stacked lists: a highlighted list of recent entries
 * and a full history list below it, both read from a Realm database. Each stored BusHistory has a
 * type: 0 is a station plus a lane, 1 is a station and 2 is a bus number. refreshHistoryViews
 * builds one row per entry, choosing the row builder by that type. A tap saves the entry again
 * with its type and opens the station or bus-number screen for result code 2, which
 * onActivityResult handles. A long press opens a delete dialog, and every dialog button reloads
 * both lists. The Realm is opened in initViews, closed in onPause and reopened with a reload in
 * onResume, while a WebView banner at the bottom loads recommendations and reports taps back
 * through a JavaScript bridge.
 */
package kr.co.alsadex.transitguidekorea.activity.bus;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.BaseActivity;
import kr.co.alsadex.transitguidekorea.activity.recommendations.RecommendationItemInfoActivity;
import kr.co.alsadex.transitguidekorea.activity.recommendations.RecommendationMainActivity;
import kr.co.alsadex.transitguidekorea.activity.subway.SubwayMainActivity;
import kr.co.alsadex.transitguidekorea.activity.transit.TransitMainActivity;
import kr.co.alsadex.transitguidekorea.model.BusHistory;
import kr.co.alsadex.transitguidekorea.model.DatabaseHelper;
import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;
import kr.co.alsadex.transitguidekorea.menu.RegionNames;
import kr.co.alsadex.transitguidekorea.menu.TransportResources;
import kr.co.alsadex.transitguidekorea.network.JsonRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the search and "more" buttons through onClick, and as the
 * JSON response listener through onResult.
 */
public class BusHistoryActivity extends BaseActivity implements JsonRequestTask.ResponseListener, View.OnClickListener {
    /**
     * Each instance's own, set by its initViews.
     */
    private Realm realm;
    private Context appContext;
    /**
     * Maps the key "stationID, laneID" to the location TextView of a realtime integrated row; a
     * rebuild puts the new view under the same key, replacing the old one.
     */
    private HashMap<String, TextView> realtimeLocationViews;
    /**
     * Maps a station ID alone to the arrival TextView of a realtime station row, so two rows for
     * the same station share one key and the later row's view wins.
     */
    private HashMap<String, TextView> realtimeArriveViews;
    private LinearLayout historyListLayout;
    private LinearLayout rankListLayout;
    private ImageButton searchButton;
    private WebView recommendationWebView;
    private LinearLayout webViewParentLayout;
    private Button moreButton;
    private DisplayMetrics displayMetrics;
    /**
     * onResult appends one BusHistory per lane of each response it parses.
     */
    private ArrayList<BusHistory> laneItems = new ArrayList();
    /**
     * onResult replaces this with a fresh list of distinct region codes on each response.
     */
    private ArrayList<Integer> cityCodes = new ArrayList();
    /**
     * Holds the entries behind the recent list from the last refreshHistoryViews call.
     */
    private ArrayList<BusHistory> rankHistories;
    /**
     * Holds the entries behind the full history list from the last refreshHistoryViews call; it
     * stays as it was when the recent list is empty, because the refresh returns early.
     */
    private ArrayList<BusHistory> historyItems;

    /**
     * Builds a full-list row for a type 0 entry (station plus lane), showing the station name and
     * the bus number colored by route type.
     */
    private View buildBusHistoryView(final BusHistory history) {
        final View view = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_bushistory_integrate, rankListLayout, false);
        view.setBackgroundResource(R.drawable.ripple_history);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((LinearLayout) view
                .findViewById(R.id.bushistory_parent_layout)).getLayoutParams();
        // Scales a 122px row on a 1920px-tall reference screen to the real height; multiplying
        // before dividing keeps integer precision, e.g. 2400 * 122 / 1920 = 152.
        params.height = displayMetrics.heightPixels * 122 / 1920;

        TextView stationName = view.findViewById(R.id.txt_busAllHistory_StationName);
        TextView laneName = view.findViewById(R.id.txt_busAllHistory_BusNo);
        stationName.setText(history.getBusStationName());
        // The lane name must contain at least one '@'; for "6002@11@A-B" the row shows "  6002",
        // and the integer 11 picks the color through getRouteColor.
        laneName.setText("  " + history.getBusLaneName().split("@")[0]);
        laneName.setTextColor(TransportResources.getRouteColor(
                Integer.parseInt(history.getBusLaneName().split("@")[1].trim())));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the entry again as type 0 through BusHistory.saveHistory before opening
                // the station screen.
                saveHistoryEntry(history, 0);
                openBusStationInfo(history);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so no click fires after the delete
                // dialog opens.
                showDeleteDialog(appContext, history.getBusHistoryID());
                return true;
            }
        });
        return view;
    }

    /**
     * Builds a row for a type 2 entry (bus number); the recent list passes true and the full list
     * passes false. Both branches inflate the same layout at 178/1920 of screen height and differ
     * only in background, bus icon and path text color.
     */
    private View buildBusNoView(final BusHistory history, boolean isBestHistory) {
        final View view;
        TextView noText, regionText, pathText;
        if (isBestHistory) {
            view = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.list_bushistory_no, historyListLayout, false);
            view.setBackgroundResource(R.drawable.ripple_history_best);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((LinearLayout) view
                    .findViewById(R.id.bushistory_parent_layout)).getLayoutParams();
            params.height = displayMetrics.heightPixels * 178 / 1920;

            ImageView imgBus = view.findViewById(R.id.img_busHistoryNo);
            noText = view.findViewById(R.id.txt_busNoHistory_No);
            regionText = view.findViewById(R.id.txt_busNoHistory_City);
            pathText = view.findViewById(R.id.txt_busNoHistory_StationPath);
            imgBus.setImageResource(R.drawable.icon_bus_01);
            pathText.setTextColor(Color.parseColor("#777777"));
        } else {
            view = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.list_bushistory_no, historyListLayout, false);
            view.setBackgroundResource(R.drawable.ripple_history);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((LinearLayout) view
                    .findViewById(R.id.bushistory_parent_layout)).getLayoutParams();
            params.height = displayMetrics.heightPixels * 178 / 1920;

            ImageView imgBus = view.findViewById(R.id.img_busHistoryNo);
            noText = view.findViewById(R.id.txt_busNoHistory_No);
            regionText = view.findViewById(R.id.txt_busNoHistory_City);
            pathText = view.findViewById(R.id.txt_busNoHistory_StationPath);
            imgBus.setImageResource(R.drawable.icon_bus_02);
            pathText.setTextColor(Color.parseColor("#9b9b9b"));
        }

        // Lane name is stored as "busNo@type@start-end"
        String[] parts = history.getBusLaneName().split("@");
        if (parts.length > 1) {
            noText.setText(parts[0]);
            noText.setTextColor(TransportResources.getRouteColor(Integer.parseInt(parts[1].trim())));
            pathText.setText(parts[2]);
        } else {
            noText.setText(parts[0]);
        }
        // Caps the number's width at 730/1080 of the screen width, so it is exactly 730px on a
        // 1080px-wide display.
        noText.setMaxWidth(displayMetrics.widthPixels * 730 / 1080);
        // The entry's language field is the value handed to getRegionName to produce the region
        // label.
        regionText.setText(RegionNames.getRegionName(appContext, history.getLanguage()));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the entry as type 2 and opens the bus-number screen rather than the
                // station screen.
                saveHistoryEntry(history, 2);
                openBusNoInfo(history);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteDialog(appContext, history.getBusHistoryID());
                return true;
            }
        });
        return view;
    }

    /**
     * Builds a recent-list row for a type 0 entry, with the same name and color rules as
     * buildBusHistoryView, a taller 178/1920 height and a location field kept for realtime
     * updates.
     */
    private View buildRealtimeIntegratedView(final BusHistory history) {
        final View view = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_bushistory_integrate_realtime, rankListLayout, false);
        view.setBackgroundResource(R.drawable.ripple_history_best);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((LinearLayout) view
                .findViewById(R.id.bushistory_parent_layout)).getLayoutParams();
        params.height = displayMetrics.heightPixels * 178 / 1920;

        TextView stationName = view.findViewById(R.id.txt_busAllHistory_RealTimeStationName);
        TextView busNo = view.findViewById(R.id.txt_busAllHistory_RealTimeBusNo);
        stationName.setText(history.getBusStationName());
        busNo.setText("  " + history.getBusLaneName().split("@")[0]);
        busNo.setTextColor(TransportResources.getRouteColor(
                Integer.parseInt(history.getBusLaneName().split("@")[1].trim())));

        TextView locationView = view.findViewById(R.id.txt_realtime_busLocation);
        // Registers the location view under "stationID, laneID", e.g. "105, 2001", so a realtime
        // result can find it by both IDs.
        realtimeLocationViews.put(history.getBusStationID() + ", " + history.getBusLaneID(), locationView);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveHistoryEntry(history, 0);
                openBusStationInfo(history);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteDialog(appContext, history.getBusHistoryID());
                return true;
            }
        });
        return view;
    }

    /**
     * Builds a recent-list row for a type 1 entry (station only) and registers its arrival
     * TextView by station ID.
     */
    private View buildRealtimeStationView(final BusHistory history) {
        final View view = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_bushistory_station_realtime, rankListLayout, false);
        view.setBackgroundResource(R.drawable.ripple_history_best);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((LinearLayout) view
                .findViewById(R.id.bushistory_parent_layout)).getLayoutParams();
        params.height = displayMetrics.heightPixels * 178 / 1920;

        TextView stationName = view.findViewById(R.id.txt_busStationHistory_RealTimeStationName);
        stationName.setText(history.getBusStationName());

        TextView arriveView = view.findViewById(R.id.txt_realtime_busArriveInfo);
        realtimeArriveViews.put(history.getBusStationID(), arriveView);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveHistoryEntry(history, 1);
                openBusStationInfo(history);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteDialog(appContext, history.getBusHistoryID());
                return true;
            }
        });
        return view;
    }

    /**
     * Builds a full-list row for a type 1 entry, showing only the station name at the smaller
     * 122/1920 height.
     */
    private View buildStationHistoryView(final BusHistory history) {
        final View view = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_bushistory_station, historyListLayout, false);
        view.setBackgroundResource(R.drawable.ripple_history);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((LinearLayout) view
                .findViewById(R.id.bushistory_parent_layout)).getLayoutParams();
        params.height = displayMetrics.heightPixels * 122 / 1920;

        TextView stationName = view.findViewById(R.id.txt_busStationHistory_StationName);
        stationName.setText(history.getBusStationName());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveHistoryEntry(history, 1);
                openBusStationInfo(history);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteDialog(appContext, history.getBusHistoryID());
                return true;
            }
        });
        return view;
    }

    /**
     * Forwards a launch that carries isBusStation true and MODE 3 straight to BusSearchActivity
     * with the same station ID, requesting result code 2; any other launch does nothing here.
     */
    private void handleStationIntent() {
        Intent intent = getIntent();
        // getIntent normally returns the launching intent, so this guard only covers a missing
        // one.
        if (intent == null) return;

        boolean isBusStation = intent.getBooleanExtra("isBusStation", false);
        if (isBusStation && intent.getIntExtra("MODE", -1) == 3) {
            int stationId = intent.getIntExtra("busStationID", -1);
            Intent searchIntent = new Intent(appContext, BusSearchActivity.class);
            // The condition above already proved this extra is true, so the search screen receives
            // true.
            searchIntent.putExtra("isBusStation", intent.getBooleanExtra("isBusStation", false));
            searchIntent.putExtra("MODE", 3);
            searchIntent.putExtra("busStationID", stationId);
            // Request code 2 is the only code onActivityResult accepts, so the search screen's
            // result flows through that handler.
            startActivityForResult(searchIntent, 2);
        }
    }

    /**
     * Writes the entry's IDs, names and language back through BusHistory.saveHistory with the
     * given type (0, 1 or 2), matching the row builder that was tapped.
     */
    private void saveHistoryEntry(BusHistory history, int type) {
        BusHistory.saveHistory(realm, history.getBusHistoryID(), history.getBusStationID(),
                history.getBusLaneID(), type, history.getBusStationName(),
                history.getBusLaneName(), history.getLanguage());
    }

    /**
     * Rebuilds both lists from Realm; it needs appContext, displayMetrics, an open realm and both
     * realtime maps, all set up in initViews.
     */
    private void refreshHistoryViews() {
        rankListLayout.removeAllViews();
        historyListLayout.removeAllViews();

        rankHistories = BusHistory.getRecentBusHistories(realm);
        // With no recent entries, it shows the empty message and returns before loading the full
        // history, so the lower list stays empty as well.
        if (rankHistories.size() == 0) {
            showEmptyState(rankListLayout, getString(R.string.no_recent_search));
            return;
        } else {
            for (int i = 0; i < rankHistories.size(); i++) {
                BusHistory item = rankHistories.get(i);
                // Types other than 0, 1 and 2 get no row in either list.
                if (item.getType() == 0) {
                    rankListLayout.addView(buildRealtimeIntegratedView(item));
                } else if (item.getType() == 1) {
                    rankListLayout.addView(buildRealtimeStationView(item));
                } else if (item.getType() == 2) {
                    rankListLayout.addView(buildBusNoView(item, true));
                }
            }
        }

        // The full list comes from loadBusHistories, a separate query from the recent list, and
        // uses the shorter row builders.
        historyItems = BusHistory.loadBusHistories(realm);
        for (int i = 0; i < historyItems.size(); i++) {
            BusHistory item = historyItems.get(i);
            if (item.getType() == 0) {
                historyListLayout.addView(buildBusHistoryView(item));
            } else if (item.getType() == 1) {
                historyListLayout.addView(buildStationHistoryView(item));
            } else if (item.getType() == 2) {
                historyListLayout.addView(buildBusNoView(item, false));
            }
        }
    }

    /**
     * Reads the bus ID from the part of the history ID after '@' (e.g. "12@34" gives 34) and the
     * bus number from the lane name's first part.
     */
    private void openBusNoInfo(BusHistory history) {
        Intent intent = new Intent(BusHistoryActivity.this, BusNoInfoActivity.class);
        intent.putExtra("busID", Integer.parseInt(history.getBusHistoryID().split("@")[1].trim()));
        intent.putExtra("busNo", history.getBusLaneName().split("@")[0].trim());
        startActivityForResult(intent, 2);
    }

    /**
     * Takes the station ID from the part of the history ID before '@', e.g. "105@-1" gives 105,
     * the form onResult builds.
     */
    private void openBusStationInfo(BusHistory history) {
        Intent intent = new Intent(BusHistoryActivity.this, BusStationInfoActivity.class);
        intent.putExtra("busStationID", Integer.parseInt(history.getBusHistoryID().split("@")[0].trim()));
        startActivityForResult(intent, 2);
    }

    /**
     * Replaces the container's content with an icon and a message in a band 300/1920 of screen
     * height, e.g. 300px on a 1920px screen, held at the band's bottom center.
     */
    private void showEmptyState(LinearLayout container, String message) {
        container.removeAllViews();

        LinearLayout layout = new LinearLayout(appContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                displayMetrics.heightPixels * 300 / 1920);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageView icon = new ImageView(appContext);
        icon.setImageResource(R.drawable.icon_no_search);

        TextView text = new TextView(appContext);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setTextColor(Color.parseColor("#333333"));
        text.setText(message);

        layout.addView(icon);
        layout.addView(text);
        container.addView(layout);
    }

    /**
     * The bridge and client are set before loadUrl, so the first page already has them; page
     * scripts reach the bridge under the name "android".
     */
    private void setupRecommendationWebView() {
        recommendationWebView.getSettings().setUseWideViewPort(true);
        recommendationWebView.getSettings().setLoadWithOverviewMode(true);
        recommendationWebView.getSettings().setJavaScriptEnabled(true);
        recommendationWebView.addJavascriptInterface(new BannerJsBridge(this), "android");
        recommendationWebView.setWebViewClient(new CustomWebViewClient());
        // The URL is the string resource followed directly by "lang=" and the current language
        // code, so the resource must end where a query parameter can start.
        recommendationWebView.loadUrl(getString(R.string.recommendation_random) + "lang=" + LocaleUtils.getLangCode());
    }

    /**
     * Shows a full-screen dialog whose popup is scaled from reference sizes; on 1080x1920 the
     * width is 1080 * 908 / 1080 = 908 and the height is 1920 * 470 / 1844 = 489 after integer
     * division.
     */
    private void showDeleteDialog(Context context, final String id) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout root = new LinearLayout(context);
        View popup = inflater.inflate(R.layout.dialog_historydelect, root, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = displayMetrics.widthPixels * 908 / 1080;
        params.height = displayMetrics.heightPixels * 470 / 1844;
        popup.setLayoutParams(params);
        root.setGravity(Gravity.CENTER);
        root.addView(popup);

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // A translucent background lets the history screen show around the centered popup.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x3f000000));
        dialog.setContentView(root);

        Button btnDeleteAll = popup.findViewById(R.id.btn_historyAllDelect);
        Button btnCancel = popup.findViewById(R.id.btn_historyDelectCancel);
        Button btnDelete = popup.findViewById(R.id.btn_historyDelect);

        // Clears every stored entry, then reloads both lists before closing the dialog.
        btnDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusHistory.deleteAll(realm);
                refreshHistoryViews();
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel also reloads the lists, so the screen matches the database after any
                // change made elsewhere.
                refreshHistoryViews();
                dialog.dismiss();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes only the entry whose history ID was captured when the dialog opened.
                BusHistory.deleteById(realm, id);
                refreshHistoryViews();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Parses a station response into BusHistory items, one per lane, using the type argument as
     * the language value of each item.
     */
    @Override
    public void onResult(JSONObject response, int type) {
        try {
            String originalId = String.valueOf(response.getJSONObject("result").getInt("stationID"));
            // Appends "@-1" to the station ID, e.g. 105 becomes "105@-1", the form
            // openBusStationInfo splits on '@'.
            String historyId = originalId + "@-1";
            String busStationId = response.getJSONObject("result").getString("localstationID");
            String arsId = response.getJSONObject("result").getString("arsID");
            String stationName = response.getJSONObject("result").getString("stationName");

            for (int i = 0; i < response.getJSONObject("result").getJSONArray("lane").length(); i++) {
                String laneId = response.getJSONObject("result").getJSONArray("lane").getJSONObject(i).getString("busLocalBlID");
                // Uses the plain station name when the ARS ID is empty or "0"; otherwise it adds
                // the ID in parentheses, e.g. "Name(123)".
                String nameWithArs = arsId.equals("") | arsId.equals("0")
                        ? stationName
                        : stationName + "(" + arsId + ")";
                // Builds "busNo@type@start-end", the lane-name form the row builders split on '@'.
                String laneInfo = response.getJSONObject("result").getJSONArray("lane").getJSONObject(i).getString("busNo")
                        + "@" + response.getJSONObject("result").getJSONArray("lane").getJSONObject(i).getInt("type")
                        + "@" + response.getJSONObject("result").getJSONArray("lane").getJSONObject(i).getString("busStartPoint")
                        + "-" + response.getJSONObject("result").getJSONArray("lane").getJSONObject(i).getString("busEndPoint");
                laneItems.add(new BusHistory(historyId, busStationId, laneId, 1, nameWithArs, laneInfo, type));
            }

            BusHistory history = new BusHistory();
            history.setBusHistoryID(historyId);
            history.setBusStationID(busStationId);
            history.setLanguage(type);
            // Resets the region list so codes from an earlier response don't carry over.
            cityCodes = new ArrayList();

            for (int i = 0; i < response.getJSONObject("result").getJSONArray("lane").length(); i++) {
                // Adds each lane's converted region code once; three lanes mapping to two regions
                // leave two codes.
                if (!cityCodes.contains(RegionNames.toRegionCode(
                        response.getJSONObject("result").getJSONArray("lane").getJSONObject(i).getInt("busCityCode")))) {
                    cityCodes.add(RegionNames.toRegionCode(
                            response.getJSONObject("result").getJSONArray("lane").getJSONObject(i).getInt("busCityCode")));
                }
            }
        } catch (JSONException e) {
            // A missing or mistyped field stops parsing here, so laneItems keeps the lanes already
            // added before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Handles results from the screens started with request code 2; canceled results and other
     * codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode != 2) return;

        if (data.getBooleanExtra("isFinish", false)) {
            // Goes to the transit main screen for MODE 0 or the subway main screen for MODE 2;
            // other modes leave this screen open.
            switch (data.getIntExtra("MODE", 0)) {
                case 0:
                    Intent transitIntent = new Intent(this, TransitMainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target to the
                    // front and removes the activities above it, rather than stacking a new copy.
                    transitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(transitIntent);
                    finish();
                    break;
                case 2:
                    Intent subwayIntent = new Intent(this, SubwayMainActivity.class);
                    subwayIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(subwayIntent);
                    finish();
                    break;
            }
        }

        // Checked separately from isFinish, so a result that sets both flags runs both blocks.
        if (data.getBooleanExtra("isTransit", false)) {
            Intent transitIntent = new Intent(this, TransitMainActivity.class);
            transitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Passes the chosen place on to the transit screen, with MODE 100 and coordinates 0.0
            // as defaults when the extras are absent.
            transitIntent.putExtra("MODE", data.getIntExtra("MODE", 100));
            transitIntent.putExtra("placeID", data.getStringExtra("placeID"));
            transitIntent.putExtra("address", data.getStringExtra("address"));
            transitIntent.putExtra("x", data.getDoubleExtra("x", 0.0));
            transitIntent.putExtra("y", data.getDoubleExtra("y", 0.0));
            transitIntent.putExtra("name", data.getStringExtra("name"));
            startActivity(transitIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Exposed to the banner page's JavaScript; it opens the detail screen of a tapped
     * recommendation.
     */
    public class BannerJsBridge {
        private Activity activity;

        public BannerJsBridge(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void bannerDetail(final int no, final int adv, final double x, final double y) {
            // JavaScript interface methods run on a WebView background thread, so the activity is
            // started from the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    // from_act 5 tells the detail screen which screen opened it.
                    bundle.putInt("from_act", 5);
                    bundle.putInt("no", no);
                    bundle.putInt("adv", adv);
                    bundle.putDouble("x", x);
                    bundle.putDouble("y", y);
                    Intent intent = new Intent(BannerJsBridge.this.activity, RecommendationItemInfoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Decides which banner links leave the WebView and which load inside it.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Store, YouTube, phone and mail links go to an outside app, and returning true keeps
            // the WebView from trying to load them.
            if (url.startsWith("market://")
                    || url.startsWith("vnd:youtube")
                    || url.startsWith("tel:")
                    || url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app on the device handles the scheme; the banner stays as it is.
                    e.printStackTrace();
                }
                return true;
            } else if (url != null && url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // The package counts as installed when it has a launch intent; otherwise the
                    // user is sent to its store page.
                    Intent existing = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                    if (existing != null) {
                        startActivity(intent);
                    } else {
                        // App not installed: open its store page instead
                        Intent market = new Intent(Intent.ACTION_VIEW);
                        market.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        startActivity(market);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the link can't be parsed or started, the WebView loads it itself, and
                    // false is returned.
                    webView.loadUrl(url);
                    return false;
                }
            }
            // Any other URL is loaded into the same WebView.
            webView.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        // Search opens BusSearchActivity for result code 2, while "more" opens the recommendation
        // list without expecting a result.
        switch (view.getId()) {
            case R.id.ib_busSearch:
                Intent searchIntent = new Intent(appContext, BusSearchActivity.class);
                startActivityForResult(searchIntent, 2);
                break;
            case R.id.btn_recommendation_more:
                Intent recommendationIntent = new Intent(appContext, RecommendationMainActivity.class);
                startActivity(recommendationIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busmbain);
        // initViews runs first, because handleStationIntent needs appContext and the banner setup
        // needs the WebView field it assigns.
        initViews();
        handleStationIntent();
        setupRecommendationWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The realm is closed each time the screen leaves the foreground; onResume reopens it.
        realm.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The realm is closed in onPause, so reopen it and reload the lists
        if (realm.isClosed() || realm == null) {
            realm = new DatabaseHelper(appContext).getRealm();
            refreshHistoryViews();
        }
    }

    /**
     * Sets up shared state in the order the builders need it: context, screen metrics, realm and
     * realtime maps, all before the first refreshHistoryViews call.
     */
    public void initViews() {
        appContext = this;
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        realm = new DatabaseHelper(appContext).getRealm();

        setupCloseButton();

        realtimeLocationViews = new HashMap();
        realtimeArriveViews = new HashMap();

        historyListLayout = findViewById(R.id.busmain_historylist_parent);
        rankListLayout = findViewById(R.id.busmain_historyranklist_parent);
        searchButton = findViewById(R.id.ib_busSearch);
        searchButton.setOnClickListener(this);

        recommendationWebView = findViewById(R.id.wv_recommendation);
        // Swallow move events so the banner cannot be scrolled
        recommendationWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_MOVE consumes drag events, while taps still reach the
                // page.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        webViewParentLayout = findViewById(R.id.layout_webview_parent);
        // The banner's height is one fifth of the screen width, e.g. 216px on a 1080px-wide
        // display, and the next line pins it to the bottom.
        webViewParentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                getWindow().getWindowManager().getDefaultDisplay().getWidth() / 5));
        ((RelativeLayout.LayoutParams) webViewParentLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        moreButton = findViewById(R.id.btn_recommendation_more);
        moreButton.setText(getResources().getString(R.string.more_attractions));
        moreButton.setOnClickListener(this);

        refreshHistoryViews();
    }

    /**
     * Wires the close area to go back and then finish this screen.
     */
    public void setupCloseButton() {
        LinearLayout closeBtn = findViewById(R.id.close_button_parent);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });
    }
}
