/*
 * Lets the user pick a place and hands it back to the calling activity as result extras, then
 * finishes. The place can come from typed or spoken text, from saved history, or from a nearby
 * search started by a location fix. onCreate builds the views and registers a GPS status listener
 * when both location permissions are held. It also loads a recommendation banner page into a
 * WebView and fills two history lists from Realm. A search sends a JSON request whose reply
 * arrives in onResult, which turns each item into a row; clicking any row saves it to history,
 * fills resultExtras and finishes. The Realm instance and GPS listener are released in onPause and
 * rebuilt in onResume.
 */
package kr.co.alsadex.transitguidekorea.activity.transit;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.BaseActivity;
import kr.co.alsadex.transitguidekorea.activity.recommendations.RecommendationItemInfoActivity;
import kr.co.alsadex.transitguidekorea.activity.recommendations.RecommendationMainActivity;
import kr.co.alsadex.transitguidekorea.model.DatabaseHelper;
import kr.co.alsadex.transitguidekorea.model.VisitedPlace;
import kr.co.alsadex.transitguidekorea.network.JsonRequestTask;
import kr.co.alsadex.transitguidekorea.menu.TypefaceUtils;
import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;
import kr.co.alsadex.transitguidekorea.util.stt.SpeechViewController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own request callback, location listener and text watcher, so JSON replies, location
 * fixes and edit-text changes all come back to methods of this activity.
 */
public class SearchPoiActivity extends BaseActivity implements JsonRequestTask.ResponseListener, LocationListener, TextWatcher {
    private final static String TAG = SearchPoiActivity.class.getSimpleName();

    // UI
    private LinearLayout textSearchParent, closeButtonParent;
    private FrameLayout speechSearchParent, searchListParent;
    private LinearLayout webViewParent;
    private WebView recommendationWebView;
    private ScrollView beforeSearchScroll, poiSearchListScroll;
    private LinearLayout beforeSearchParent, rankParent, poiResultParent;
    private Button searchButton, closeButton, myLocationButton, moreAttractionsButton;
    private ImageButton speechButton;
    private EditText searchEditText;

    // Data
    private Intent resultIntent;
    /**
     * One bundle gathers the extras returned to the caller; each row or button click adds its
     * keys, attaches the bundle to resultIntent, sets RESULT_OK and finishes.
     */
    private Bundle resultExtras;
    /**
     * Static, so it outlives any one activity instance; initViews opens it, onPause closes it and
     * onResume reopens it when it is closed.
     */
    private static Realm realm;
    private static Context appContext;
    /**
     * Reused by refreshHistoryLists, first for the top places and then for the popular places.
     */
    private ArrayList<VisitedPlace> historyItems;

    /**
     * Set in onCreate and cleared to null in onPause; createGpsStatusListener fetches it again
     * when it is null.
     */
    private LocationManager locationManager;
    /**
     * Kept so the same listener object can be removed later; null while none is registered.
     */
    GpsStatus.Listener gpsStatusListener;

    /**
     * Screen size read once in initViews and used to scale the empty-state block.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Hides the soft keyboard tied to the edit text's window; called before the delete dialog,
     * when the speech panel opens, and in onPause.
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Replaces everything in parent with an icon over a message. The block height scales 300 px
     * against a 1920 px-tall reference, so a 2560 px-tall screen gives 300 * 2560 / 1920 = 400 px,
     * with integer division dropping any fraction.
     */
    private void showEmptyState(LinearLayout parent, String message) {
        parent.removeAllViews();
        LinearLayout noFavoriteLayout = new LinearLayout(appContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                300 * displayMetrics.heightPixels / 1920);
        noFavoriteLayout.setLayoutParams(layoutParams);
        // Bottom gravity places the icon and text at the lower edge of that fixed-height block.
        noFavoriteLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        noFavoriteLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(appContext);
        imageView.setImageResource(R.drawable.icon_no_search);
        TextView textView = new TextView(appContext);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Color.parseColor("#333333"));
        TypefaceUtils.applyTypeface(textView);
        textView.setText(message);
        noFavoriteLayout.addView(imageView);
        noFavoriteLayout.addView(textView);
        parent.addView(noFavoriteLayout);
    }

    /**
     * Clears old results at once; new rows are appended later by onResult when the
     * request returns. URLEncoder applies form encoding in UTF-8, so a space in the query becomes
     * "+".
     */
    private void searchPoi(String str) {
        poiResultParent.removeAllViews();

        String site;
        // A Chinese locale selects a separate server resource; all other languages share the
        // default one.
        if (LocaleUtils.getLocale().getLanguage().equals("zh")) {
            site = getString(R.string.poi_server_cn);
        } else {
            site = getString(R.string.poi_server);
        }
        try {
            URL url = new URL(site + "?q=" + URLEncoder.encode(str, "utf-8") + "&output=json");

            // Codes 1, 2 and 3 each append a lang parameter; any other code leaves the URL without
            // one.
            switch (LocaleUtils.getLangCode()) {
                case 1:
                    url = new URL(url.toString() + "&lang=en");
                    break;
                case 2:
                    url = new URL(url.toString() + "&lang=jp");
                    break;
                case 3:
                    url = new URL(url.toString() + "&lang=chg");
            }
            // onResult handles only responseCode 0, and both search methods pass 0 as the last
            // argument of the task.
            JsonRequestTask task = new JsonRequestTask(appContext, url, "SEARCH_POI", this, 0);
            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the request to the view's queue with a 50 ms delay instead of calling it at once from
     * onCreate; SHOW_FORCED asks for the keyboard to open.
     */
    private void showKeyboardDelayed(EditText editText) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                input.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, 50);
    }

    /**
     * Wide viewport with overview mode fits the page width to the view. JavaScript is enabled so
     * the page can call BannerBridge through the object named "android". The URL is the resource
     * string followed by "lang=" and the numeric language code, e.g. code 2 gives "...lang=2".
     */
    private void setupRecommendationWebView() {
        recommendationWebView.getSettings().setUseWideViewPort(true);
        recommendationWebView.getSettings().setLoadWithOverviewMode(true);
        recommendationWebView.getSettings().setJavaScriptEnabled(true);
        recommendationWebView.addJavascriptInterface(new BannerBridge(this), "android");
        recommendationWebView.setWebViewClient(new PoiWebViewClient());
        recommendationWebView.loadUrl(getString(R.string.recommendation_random) + "lang=" + LocaleUtils.getLangCode());
    }

    /**
     * Registration needs both coarse and fine permission; if either is missing the my-location
     * button is hidden.
     */
    private void updateLocationUi() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            registerGpsListener();
        } else {
            myLocationButton.setVisibility(View.GONE);
        }
    }

    /**
     * With a location, clears earlier results and asks the server for places around it, cx being
     * longitude and cy latitude, both in WGS84. With null, it shows a toast and asks the network
     * and GPS providers for one fix each. Each fix comes back through onLocationChanged and calls
     * this method again, so up to two searches may follow.
     */
    private void searchNearbyPoi(Location location) {
        if (location != null) {
            poiResultParent.removeAllViews();

            String site = getString(R.string.poi_server);
            String clientID = getString(R.string.talkyple_ID);
            try {
                // The coordinates are appended as Java prints doubles, without URL encoding, and
                // the clientId comes from a string resource.
                URL url = new URL(site + "?cx=" + location.getLongitude() + "&cy=" + location.getLatitude()+ "&clientId=" + clientID + "&inputCoord=WGS84");

                // Only language codes 1 to 3 add outputCoord=WGS84 together with lang; any other
                // code sends neither.
                switch (LocaleUtils.getLangCode()) {
                    case 1:
                        url = new URL(url.toString() + "&lang=en&outputCoord=WGS84");
                        break;
                    case 2:
                        url = new URL(url.toString() + "&lang=jp&outputCoord=WGS84");
                        break;
                    case 3:
                        url = new URL(url.toString() + "&lang=chg&outputCoord=WGS84");
                }
                JsonRequestTask task = new JsonRequestTask(appContext, url, "SEARCH_POI", this, 0);
                task.execute();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(appContext, getString(R.string.gp1220_searching_location), Toast.LENGTH_LONG).show();
            // Unlike updateLocationUi, either permission alone is enough here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, Looper.getMainLooper());
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
            }
        }
    }

    /**
     * Shows a full-screen translucent overlay with three buttons: delete all history, delete the
     * entry with placeId, or cancel. Both delete buttons rebuild the lists through
     * refreshHistoryLists before dismissing.
     */
    private void showDeleteHistoryDialog(Context context, final String placeId) {
        hideKeyboard(searchEditText);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout historyDeleteParent = new LinearLayout(context);
        View historyDeleteDialog = inflater.inflate(R.layout.dialog_historydelect, historyDeleteParent, false);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The card scales against a 1080 x 1844 reference: on a 1440 x 2560 screen the width is
        // 1440 * 908 / 1080 = 1210 and the height 2560 * 470 / 1844 = 652.
        layoutParams.width = displayMetrics.widthPixels * 908 / 1080;
        layoutParams.height = displayMetrics.heightPixels * 470 / 1844;
        historyDeleteDialog.setLayoutParams(layoutParams);
        historyDeleteParent.setGravity(Gravity.CENTER);
        historyDeleteParent.addView(historyDeleteDialog);

        // Any touch the dialog receives outside its buttons dismisses it; the window is made full
        // screen below, so this covers all the space around the card.
        final Dialog dialog = new Dialog(this) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                dismiss();
                return true;
            }
        };

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The system dim is cleared and the 0x3f000000 background gives the tint instead: black
        // with alpha 0x3f out of 0xff.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x3f000000));
        dialog.getWindow().getAttributes().windowAnimations = R.anim.anim_null;
        dialog.setContentView(historyDeleteParent);

        // Copying the window's current attributes keeps its other fields while width and height
        // become MATCH_PARENT.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        wmlp.copyFrom(window.getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wmlp);

        Button allDelete = (Button) historyDeleteDialog.findViewById(R.id.btn_historyAllDelect);
        Button cancel = (Button) historyDeleteDialog.findViewById(R.id.btn_historyDelectCancel);
        Button delete = (Button) historyDeleteDialog.findViewById(R.id.btn_historyDelect);

        // Clears every saved entry, single places and routes alike, then redraws both lists.
        allDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisitedPlace.deleteAll(realm);
                refreshHistoryLists();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by placeId; for a route row that is the whole '@'-joined id string.
                VisitedPlace.deleteByPlaceId(realm, placeId);
                refreshHistoryLists();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Every fix from requestSingleUpdate lands here and starts a nearby search.
     */
    @Override
    public void onLocationChanged(Location location) {
        searchNearbyPoi(location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0) {
                    int i = grantResults[0];
                }
                break;
        }
    }

    /**
     * Builds a listener that toggles the my-location button by GPS engine state. It also restores
     * locationManager after onPause set it to null, which registerGpsListener relies on because it
     * calls this method before addGpsStatusListener.
     */
    private GpsStatus.Listener createGpsStatusListener() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        return new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                // The button is shown while the GPS is running or reporting satellites, and hidden
                // when the GPS stops; only for a caller that asked for the current location.
                if (!getIntent().getBooleanExtra("NowLocationFlag", false)) return;
                switch (event) {
                    case GpsStatus.GPS_EVENT_STARTED:
                        myLocationButton.setVisibility(View.VISIBLE);
                        break;
                    case GpsStatus.GPS_EVENT_STOPPED:
                        myLocationButton.setVisibility(View.GONE);
                        break;
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        myLocationButton.setVisibility(View.VISIBLE);
                        break;
                }

            }
        };
    }

    /**
     * Swaps in a fresh GPS status listener when both permissions are held; otherwise does nothing
     * and leaves any earlier listener in place.
     */
    public void registerGpsListener() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            // onCreate and onResume both register; the earlier listener goes first.
            if (gpsStatusListener != null) {
                locationManager.removeGpsStatusListener(gpsStatusListener);
            }
            // Must run before the add below, because creating the listener refetches
            // locationManager if onPause nulled it.
            gpsStatusListener = createGpsStatusListener();
            locationManager.addGpsStatusListener(gpsStatusListener);
        }
    }

    /**
     * Builds one single-place row. isBest picks the highlighted style and the inflate parent;
     * hasAction turns on those styles and long-press deletion. Search results pass hasAction false
     * and get the plain list style with no long-press. Row height is 202 px per 1844 px of screen
     * height, e.g. 202 * 2560 / 1844 = 280 on a 2560 px screen.
     */
    private View createPoiHistoryView(final VisitedPlace place, boolean isBest, boolean hasAction) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent only supplies layout parameters, since attachToRoot is false; callers add the
        // row themselves.
        View poiHistoryView = inflater.inflate(R.layout.list_poihistory, isBest ? rankParent : beforeSearchParent, false);
        LinearLayout historyLayout = (LinearLayout) poiHistoryView.findViewById(R.id.poihistory_parent_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) historyLayout.getLayoutParams();
        layoutParams.height = 202 * displayMetrics.heightPixels / 1844;
        ImageView imageView = (ImageView) poiHistoryView.findViewById(R.id.poihistory_icon);
        if (hasAction) {
            if (isBest) {
                historyLayout.setBackgroundResource(R.drawable.ripple_history_best);
                imageView.setImageResource(R.drawable.icon_pin_01);
            } else {
                historyLayout.setBackgroundResource(R.drawable.ripple_history);
                imageView.setImageResource(R.drawable.icon_pin_02);
            }
            poiHistoryView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteHistoryDialog(appContext, place.getPlaceId());
                    return true;
                }
            });
        } else {
            historyLayout.setBackgroundResource(R.drawable.ripple_list);
            imageView.setImageResource(R.drawable.icon_pin_03);
        }
        TextView historyNameText = (TextView) poiHistoryView.findViewById(R.id.poihistory_name_text);
        TextView historyAddressText = (TextView) poiHistoryView.findViewById(R.id.poihistory_address_text);
        historyNameText.setText(place.getName());
        historyAddressText.setText(place.getAddress());
        poiHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the place through VisitedPlace.savePlace before returning it, for search
                // results and history rows alike.
                saveHistoryItem(place);
                // x is kept in the phone field; Double.parseDouble throws on text that is not a
                // number.
                resultExtras.putDouble("x", Double.parseDouble(place.getPhone()));
                // The y coordinate is stored in the category field. onResult puts y in
                // the last constructor slot, and saveHistoryItem writes getCategory() back to the
                // same place.
                resultExtras.putDouble("y", Double.parseDouble(place.getCategory()));
                resultExtras.putString("name", place.getName());
                resultExtras.putString("address", place.getAddress());
                resultExtras.putString("placeID", place.getPlaceId());
                resultIntent.putExtras(resultExtras);
                Log.d(TAG, resultExtras.toString());
                // The caller receives x, y, name, address and placeID with RESULT_OK.
                setResult(Activity.RESULT_OK, resultIntent);
                SearchPoiActivity.this.finish();
            }
        });

        return poiHistoryView;
    }

    private View createTransitHistoryView(final VisitedPlace place, boolean isBest) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View poiHistoryView = inflater.inflate(R.layout.list_transithistory, isBest ? rankParent : beforeSearchParent, false);
        LinearLayout historyLayout = (LinearLayout) poiHistoryView.findViewById(R.id.transithistory_parent_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) historyLayout.getLayoutParams();
        layoutParams.height = 122 * displayMetrics.heightPixels / 1844;
        ImageView imageView = (ImageView) poiHistoryView.findViewById(R.id.transithistory_icon);
        if (isBest) {
            historyLayout.setBackgroundResource(R.drawable.ripple_history_best);
            imageView.setImageResource(R.drawable.icon_route_01);
        } else {
            historyLayout.setBackgroundResource(R.drawable.ripple_history);
            imageView.setImageResource(R.drawable.icon_route_02);
        }

        TextView historyNameText = (TextView) poiHistoryView.findViewById(R.id.transithistory_name_text);
        // The splits run once while the row is built; the click listener reads these final arrays.
        final String[] names = place.getName().split("@");
        historyNameText.setText(names[0] + " → " + names[1]);
        final String[] xs = place.getPhone().split("@");
        final String[] ys = place.getCategory().split("@");
        final String[] placeIds = place.getPlaceId().split("@");
        final String[] addresses = place.getAddress().split("@");

        poiHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHistoryItem(place);
                // pathFlag marks this result as a start-end pair, with start and end keys in place
                // of the single x, y and name keys.
                resultExtras.putBoolean("pathFlag", true);
                resultExtras.putDouble("startx", Double.parseDouble(xs[0]));
                resultExtras.putDouble("starty", Double.parseDouble(ys[0]));
                resultExtras.putDouble("endx", Double.parseDouble(xs[1]));
                resultExtras.putDouble("endy", Double.parseDouble(ys[1]));
                resultExtras.putString("startname", names[0]);
                resultExtras.putString("endname", names[1]);
                resultExtras.putString("startplaceID", placeIds[0]);
                resultExtras.putString("endplaceID", placeIds[1]);
                resultExtras.putString("startaddress", addresses[0]);
                resultExtras.putString("endaddress", addresses[1]);
                resultIntent.putExtras(resultExtras);
                setResult(Activity.RESULT_OK, resultIntent);
                SearchPoiActivity.this.finish();
            }
        });
        poiHistoryView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteHistoryDialog(appContext, place.getPlaceId());
                return true;
            }
        });
        return poiHistoryView;
    }

    /**
     * Assigns the static context and Realm, then finds the views and wires their handlers. It must
     * run after setContentView, because every findViewById here reads that layout.
     */
    private void initViews() {
        appContext = this;
        realm = new DatabaseHelper(this).getRealm();

        resultExtras = new Bundle();
        resultIntent = new Intent();

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        beforeSearchScroll = (ScrollView) findViewById(R.id.searchpoi_before_layout);
        beforeSearchScroll.setVisibility(View.VISIBLE);
        beforeSearchParent = (LinearLayout) findViewById(R.id.searchpoi_before_parent);
        poiSearchListScroll = (ScrollView) findViewById(R.id.searchpoi_poisearch_list);
        poiSearchListScroll.setVisibility(View.INVISIBLE);
        rankParent = (LinearLayout) findViewById(R.id.searchpoi_rank_parent);

        searchButton = (Button) findViewById(R.id.btn_searchpoi);
        searchListParent = (FrameLayout) findViewById(R.id.fl_search_list_parent);
        closeButton = (Button) findViewById(R.id.btn_close);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing. Otherwise it swaps search for close, hides the
                // history and speech panels, shows the result list and sends the query.
                if (!searchEditText.getText().toString().equals("")) {
                    searchButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    searchButton.setBackgroundResource(R.drawable.icon_search);
                    searchListParent.setVisibility(View.VISIBLE);
                    speechSearchParent.setVisibility(View.INVISIBLE);
                    beforeSearchScroll.setVisibility(View.INVISIBLE);
                    rankParent.setVisibility(View.INVISIBLE);
                    poiSearchListScroll.setVisibility(View.VISIBLE);
                    searchPoi(searchEditText.getText().toString());
                }
            }
        });
        // Clears the text and swaps the buttons back, but leaves the result panel showing.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                searchEditText.setText("");
            }
        });
        myLocationButton = (Button) findViewById(R.id.btn_mylocation);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns no coordinates of its own: the caller gets NowLocationFlag plus whatever
                // MYLocation parcelable it passed in.
                resultExtras.putBoolean("NowLocationFlag", true);
                resultExtras.putParcelable("MYLocation", getIntent().getParcelableExtra("MYLocation"));
                resultIntent.putExtras(resultExtras);
                setResult(Activity.RESULT_OK, resultIntent);
                SearchPoiActivity.this.finish();
            }
        });

        textSearchParent = (LinearLayout) SearchPoiActivity.this.findViewById(R.id.ll_text_search_parent);
        speechSearchParent = (FrameLayout) SearchPoiActivity.this.findViewById(R.id.fl_speech_search_parent);
        closeButtonParent = (LinearLayout) SearchPoiActivity.this.findViewById(R.id.close_button_parent);

        poiResultParent = (LinearLayout) SearchPoiActivity.this.findViewById(R.id.searchpoi_poi_parent);

        searchEditText = (EditText) SearchPoiActivity.this.findViewById(R.id.searchpoi_location_text);
        searchEditText.addTextChangedListener(this);
        speechButton = (ImageButton) findViewById(R.id.ib_searchpoi);

        // The controller instance is not kept here; its listener switches between the speech panel
        // and the list panel.
        new SpeechViewController(appContext, searchButton, speechButton, searchEditText, speechSearchParent, new SpeechViewController.SpeechDialogListener() {
            @Override
            public void onOpen() {
                hideKeyboard(searchEditText);
                searchListParent.setVisibility(View.INVISIBLE);
                speechSearchParent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSubmit() {
                searchListParent.setVisibility(View.VISIBLE);
                speechSearchParent.setVisibility(View.INVISIBLE);
                // Reuses the search button's handler, so the same non-empty check and panel
                // changes apply to whatever the edit text holds.
                searchButton.performClick();
            }
        });

        // MODE 0, or no MODE extra, shows the start icon; any other value shows the arrive icon.
        if (getIntent().getIntExtra("MODE", 0) == 0) {
            ((ImageView) findViewById(R.id.searchpoi_mode_image)).setImageResource(R.drawable.icon_start);
        } else ((ImageView) findViewById(R.id.searchpoi_mode_image)).setImageResource(R.drawable.icon_arrive);

        moreAttractionsButton = (Button) findViewById(R.id.btn_recommendation_more);
        moreAttractionsButton.setText(getResources().getString(R.string.more_attractions));

        recommendationWebView = (WebView) findViewById(R.id.wv_recommendation);
        // Consuming ACTION_MOVE keeps the banner from scrolling, while taps still reach the page.
        recommendationWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });

        webViewParent = (LinearLayout) findViewById(R.id.layout_webview_parent);
        // The banner height is a fifth of the display width, e.g. 216 px on a 1080 px-wide screen,
        // and the rule pins it to the bottom of its RelativeLayout parent.
        webViewParent.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getWindow().getWindowManager().getDefaultDisplay().getWidth() / 5));
        ((RelativeLayout.LayoutParams) webViewParent.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        setupClickListeners();
    }

    /**
     * Passes the place's stored fields unchanged, including the coordinates held in the phone and
     * category slots.
     */
    private void saveHistoryItem(VisitedPlace place){
        VisitedPlace.savePlace(realm, place.getPlaceId(), place.getName(), place.getAddress(), place.getPhone(), place.getCategory());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().equals("")) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Order matters: the layout must be set before initViews looks up views, and locationManager
     * must exist before updateLocationUi may register a listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchpoi);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        initViews();
        updateLocationUi();

        Intent intent = getIntent();
        // Runs after updateLocationUi, so this flag sets the button's first visibility; GPS events
        // may change it later.
        if (intent.getBooleanExtra("NowLocationFlag", false)) {
            myLocationButton.setVisibility(View.VISIBLE);
        } else myLocationButton.setVisibility(View.GONE);

        // Without SearchSpeechFlag the keyboard opens for typing; with it, the speech panel shows
        // first.
        if (!intent.getBooleanExtra("SearchSpeechFlag", false)) {
            showKeyboardDelayed(searchEditText);
            textSearchParent.setVisibility(View.VISIBLE);
            speechSearchParent.setVisibility(View.INVISIBLE);
        } else {
            textSearchParent.setVisibility(View.INVISIBLE);
            speechSearchParent.setVisibility(View.VISIBLE);
        }
        setupRecommendationWebView();
        refreshHistoryLists();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Releases what onResume rebuilds: Realm is closed and the GPS listener removed.
     * locationManager is nulled and later refetched by createGpsStatusListener.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard(searchEditText);
        realm.close();
        if (gpsStatusListener != null) {
            locationManager.removeGpsStatusListener(gpsStatusListener);
            gpsStatusListener = null;
        }
        locationManager = null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Reopens Realm when onPause closed it, then registers a GPS listener again if both
     * permissions are held.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (realm.isClosed() || realm == null) {
            realm = new DatabaseHelper(appContext).getRealm();
        }
        updateLocationUi();
    }

    /**
     * Acts only when responseCode is 0. A current_items count of zero shows the empty state.
     * Otherwise each item becomes a type-1 VisitedPlace row, with cx as x in the phone slot and cy
     * as y in the category slot. placeID joins id and name_korean with nothing between them, e.g.
     * "12" and "AB" give "12AB".
     */
    @Override
    public void onResult(JSONObject object, int responseCode) {
        if (responseCode == 0) {
            try {
                Log.d(TAG, object.toString());
                if (object.getInt("current_items") == 0) {
                    showEmptyState(poiResultParent, getString(R.string.search_poi_fail));
                } else {
                    JSONArray dataItems = object.getJSONArray("items");
                    for (int itemIdx = 0; itemIdx < dataItems.length(); itemIdx++) {
                        // Coordinates are narrowed from double to float before becoming text, so
                        // the stored values keep only float precision, about seven significant
                        // digits.
                        float x = (float) dataItems.getJSONObject(itemIdx).getDouble("cx");
                        float y = (float) dataItems.getJSONObject(itemIdx).getDouble("cy");
                        String placeID = dataItems.getJSONObject(itemIdx).getString("id") + dataItems.getJSONObject(itemIdx).getString("name_korean");
                        String name = dataItems.getJSONObject(itemIdx).getString("name");
                        String address = dataItems.getJSONObject(itemIdx).getString("address");
                        // isBest true with hasAction false: the highlighted inflate parent, but
                        // the plain style and no long-press delete.
                        poiResultParent.addView(createPoiHistoryView(new VisitedPlace(1, placeID, name, address, String.valueOf(x), String.valueOf(y)), true, false));
                    }
                }
                poiResultParent.invalidate();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class PoiWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("market://") || url.startsWith("vnd:youtube") || url.startsWith("tel:") || url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app on the device handles the scheme; the banner stays as it is.
                    e.printStackTrace();
                }
                // Returns true whether or not an app opened, so the WebView never tries to load
                // these schemes itself.
                return true;
            } else if (url != null && url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // The component and selector are cleared and BROWSABLE is added, so the parsed
                    // intent resolves like a link from a browser rather than naming a fixed
                    // component.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                        startActivity(intent);
                        return true;
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        startActivity(marketIntent);
                        return true;
                    }
                } catch (Exception e)

                {
                    // A parse or launch failure falls back to loading the original URL in the
                    // WebView.
                    e.printStackTrace();
                    view.loadUrl(url);
                    return false;
                }

            }
            // Loading here and returning true keeps every other navigation inside this WebView.
            view.loadUrl(url);
            return true;
        }
    }
    // WebView를 통해서 웹상의 JavaScript가 네이티브 안드로이드 클래스로 접근하기 위한 인터페이스
    public class BannerBridge {
        private Activity activity;

        public BannerBridge(Activity act) {
            activity = act;
        }

        @JavascriptInterface
        public void bannerDetail(final int itemNo, final int advFlag, final double x, final double y) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from_act", 3);       // 경로 검색 Act에서 호출했는지
                    // The banner's item number, advertisement flag and coordinates pass straight
                    // through to RecommendationItemInfoActivity.
                    bundle.putInt("no", itemNo);
                    bundle.putInt("adv", advFlag);
                    bundle.putDouble("x", x);
                    bundle.putDouble("y", y);
                    Intent intent = new Intent(activity, RecommendationItemInfoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * The close area ends the activity without setting a result. The more-attractions button opens
     * RecommendationMainActivity with from_act 3, the same value BannerBridge sends.
     */
    private void setupClickListeners() {
        closeButtonParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moreAttractionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, RecommendationMainActivity.class);
                intent.putExtra("from_act", 3);
                startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds both lists from Realm: top places go to rankParent as highlighted rows, popular
     * places to beforeSearchParent as normal rows. Type 1 gives a single-place row and any other
     * type a route row. With no top places, the empty message fills rankParent and the method
     * returns before reading popular places, so beforeSearchParent stays empty.
     */
    private void refreshHistoryLists() {
        rankParent.removeAllViews();
        beforeSearchParent.removeAllViews();
        historyItems = VisitedPlace.getTopPlaces(realm);
        if (historyItems.size() == 0) {
            showEmptyState(rankParent, getString(R.string.no_recent_search));
            return;
        }
        for (int i = 0; i < historyItems.size(); i++) {
            VisitedPlace item = historyItems.get(i);
            rankParent.addView(item.getType() == 1 ? createPoiHistoryView(item, true, true) : createTransitHistoryView(item, true));
        }
        historyItems = VisitedPlace.getPopularPlaces(realm);
        for (int i = 0; i < historyItems.size(); i++) {
            VisitedPlace item = historyItems.get(i);
            beforeSearchParent.addView(item.getType() == 1 ? createPoiHistoryView(item, false, true) : createTransitHistoryView(item, false));
        }
    }
}
