/*
 * Lets the user pick a subway station and hands it back to the caller through setResult with
 * result code 1 and the extras stationID, stationName and stationLane. Every edit of the text
 * field runs a local lookup through SubwaySearchDbHelper. The search button or the keyboard's
 * search action instead sends a server request, whose reply arrives in onResult and refills the
 * results list. While the field is empty, recent-station lists loaded from Realm are shown, and
 * long-pressing one opens a dialog that deletes entries and reloads the lists. The shared Realm is
 * opened in initView, closed in onPause and reopened in onResume.
 */
package kr.co.alsadex.transitguidekorea.activity.subway;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import io.realm.Realm;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.adapter.SubwayHistoryAdapter;
import kr.co.alsadex.transitguidekorea.activity.BaseActivity;
import kr.co.alsadex.transitguidekorea.network.JsonRequestTask;
import kr.co.alsadex.transitguidekorea.db.SubwaySearchDbHelper;
import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;
import kr.co.alsadex.transitguidekorea.model.DatabaseHelper;
import kr.co.alsadex.transitguidekorea.model.SubwayHistory;
import kr.co.alsadex.transitguidekorea.util.stt.SpeechViewController;

import org.json.JSONObject;

public class SubwaySearchActivity extends BaseActivity implements JsonRequestTask.ResponseListener, TextWatcher {

    /**
     * Static, so it is shared by every instance of this activity; refreshHistory and the delete
     * dialog query it and rely on it being open.
     */
    private static Realm realm;

    private TextView titleTextView;
    public ListView searchListView;
    public ListView historyListView;
    public ListView historyRankListView;

    public SubwayHistoryAdapter searchAdapter;
    public SubwayHistoryAdapter historyAdapter;
    public SubwayHistoryAdapter historyRankAdapter;

    private Button closeButton;
    private Button searchButton;
    private EditText searchEditText;

    private LinearLayout messageLayout;
    private LinearLayout historyParentLayout;
    private LinearLayout searchParentLayout;
    private LinearLayout divisionLayout;

    private SubwaySearchDbHelper stationSearcher;

    /**
     * Set to -1 when the launching intent carries no regionCode extra; it filters history, local
     * matches and server results.
     */
    private int regionCode;
    private Context context;

    /**
     * Screen size in pixels; sizes are scaled from reference dimensions such as 300/1920 for the
     * message block and 908/1080 for the dialog width.
     */
    private static DisplayMetrics dm;

    /**
     * onTextChanged replaces this reference with the helper's list, while onResult clears and
     * refills it in place; searchItemClickListener always indexes whatever list the field holds at
     * click time.
     */
    private ArrayList<SubwayHistory> searchResults = new ArrayList<SubwayHistory>();
    /**
     * Both history lists are cleared and refilled in place by refreshHistory, so the click
     * listeners index the same items the adapters were built from.
     */
    private ArrayList<SubwayHistory> historyList = new ArrayList<SubwayHistory>();
    private ArrayList<SubwayHistory> historyRankList = new ArrayList<SubwayHistory>();

    private OnEditorActionListener editorActionListener = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action starts a search, but true is returned for every action, so
            // the editor's default handling never runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                // Same guard as the search button's click handler; the keyboard is hidden before
                // the server search starts.
                if (searchButton.getTextSize() >= 2) {
                    hideKeyboard(searchEditText);
                    searchStation(searchEditText.getText().toString());
                }
            }
            return true;
        }
    };

    /**
     * position indexes searchResults, so it must be the list behind the adapter currently set on
     * searchListView.
     */
    private OnItemClickListener searchItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideKeyboard(searchEditText);
            String stationid = searchResults.get(position).getStationID();
            String stationName = searchResults.get(position).getStationName();
            String stationLine = String.valueOf(searchResults.get(position).getStationLane());
            Intent outIntent = new Intent();
            outIntent.putExtra("stationID", stationid);
            outIntent.putExtra("stationName", stationName);
            outIntent.putExtra("stationLane", stationLine);
            // Result code 1 with these three extras is what each item click returns; the lane goes
            // out as a string.
            setResult(1, outIntent);
            // Clearing the text fires onTextChanged with an empty string, which hides the search
            // panel before the activity finishes.
            searchEditText.setText("");
            searchAdapter.clear();
            searchAdapter.notifyDataSetChanged();
            finish();
        }
    };

    /**
     * Same result shape as a search-result click, read from historyList.
     */
    private OnItemClickListener historyItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideKeyboard(searchEditText);
            String stationid = historyList.get(position).getStationID();
            String stationName = historyList.get(position).getStationName();
            String stationLine = String.valueOf(historyList.get(position).getStationLane());
            Intent outIntent = new Intent();
            outIntent.putExtra("stationID", stationid);
            outIntent.putExtra("stationName", stationName);
            outIntent.putExtra("stationLane", stationLine);
            setResult(1, outIntent);
            finish();
        }
    };

    /**
     * Same result shape again, read from historyRankList.
     */
    private OnItemClickListener historyRankItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideKeyboard(searchEditText);
            String stationid = historyRankList.get(position).getStationID();
            String stationName = historyRankList.get(position).getStationName();
            String stationLine = String.valueOf(historyRankList.get(position).getStationLane());
            Intent outIntent = new Intent();
            outIntent.putExtra("stationID", stationid);
            outIntent.putExtra("stationName", stationName);
            outIntent.putExtra("stationLane", stationLine);
            setResult(1, outIntent);
            finish();
        }
    };

    /**
     * Returning true consumes the long press, so the item's normal click does not also fire and
     * finish the activity.
     */
    private OnItemLongClickListener historyRankItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            showDeleteDialog(context, historyRankList.get(position));
            return true;
        }
    };

    private OnItemLongClickListener historyItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            showDeleteDialog(context, historyList.get(position));
            return true;
        }
    };

    /**
     * Must run after setContentView because it looks up views by id; it opens the Realm, reads the
     * region, measures the screen, wires listeners and loads history in that order.
     */
    private void initView() {

        context = this;

        Intent inIntent = getIntent();

        // Opened before refreshHistory below, which queries it.
        realm = new DatabaseHelper(context).getRealm();


        try {
            regionCode = inIntent.getIntExtra("regionCode", -1);
        } catch (Exception e) {
            Toast.makeText(this, "Intent error", Toast.LENGTH_SHORT);
        }

        dm = new DisplayMetrics();
        // Fills dm with the display size used to scale adapters and the dialog.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        historyParentLayout = (LinearLayout) findViewById(R.id.layout_stationHistory_parent);
        searchParentLayout = (LinearLayout) findViewById(R.id.layout_stationSearch_parent);
        messageLayout = (LinearLayout) findViewById(R.id.layout_Messge);
        divisionLayout = (LinearLayout) findViewById(R.id.layout_divisionline);

        searchButton = (Button) findViewById(R.id.btn_search);
        closeButton = (Button) findViewById(R.id.btn_close);

        searchEditText = (EditText) findViewById(R.id.edit_subwaySearch);
        titleTextView = (TextView) findViewById(R.id.text_title_subwaysearch);
        titleTextView.setText(getString(R.string.search));

        searchListView = (ListView) findViewById(R.id.listview_stationSearch);
        historyListView = (ListView) findViewById(R.id.listview_stationHistory);
        historyRankListView = (ListView) findViewById(R.id.listview_stationHistoryRank);

        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(editorActionListener);
        searchEditText.setHint(getString(R.string.station_name));

        // Built with the language code current at creation; onTextChanged uses it for local
        // matches within regionCode.
        stationSearcher = new SubwaySearchDbHelper(this, LocaleUtils.getLangCode());
        // Not attached to searchListView yet; that happens when text is typed or a server reply
        // arrives.
        searchAdapter = new SubwayHistoryAdapter(this, 0, searchResults, dm.widthPixels, dm.heightPixels);

        historyParentLayout.setBackgroundColor(0xfff4f4f4);

        // Needs realm, regionCode, dm and the views found above, so it has to come after them.
        refreshHistory();

        LinearLayout closeButtonParent = (LinearLayout) findViewById(R.id.close_button_parent);
        closeButtonParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Set up speech search
        final FrameLayout mSpeechSearchParent = (FrameLayout) findViewById(R.id.fl_speech_search_parent);
        final FrameLayout mTextSearchParent = (FrameLayout) findViewById(R.id.fl_text_search_parent);
        final ImageButton mSpeechSearchButton = (ImageButton) findViewById(R.id.ib_searchpoi);
        // Runs the server search, swaps the search button for the close button and shows the text
        // panel in place of the speech panel.
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {


                    if (searchButton.getTextSize() >= 2) {
                        searchButton.setVisibility(View.GONE);
                        closeButton.setVisibility(View.VISIBLE);
                        hideKeyboard(searchEditText);
                        searchStation(searchEditText.getText().toString());

                        mTextSearchParent.setVisibility(View.VISIBLE);
                        mSpeechSearchParent.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Restores the search button and empties the field; the empty text makes onTextChanged
        // reshow history when the rank list has entries.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                searchEditText.setText("");
            }
        });

        // onOpen swaps the text panel for the speech panel and onSubmit swaps it back; the
        // controller is not stored, only its hostEditorAction field is set to the editor listener
        // used above.
        new SpeechViewController(context, searchButton, mSpeechSearchButton, searchEditText, mSpeechSearchParent, new SpeechViewController.SpeechDialogListener() {
            @Override
            public void onOpen() {
                hideKeyboard(searchEditText);
                mTextSearchParent.setVisibility(View.INVISIBLE);
                mSpeechSearchParent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSubmit() {
                mTextSearchParent.setVisibility(View.VISIBLE);
                mSpeechSearchParent.setVisibility(View.INVISIBLE);
            }
        }).hostEditorAction = editorActionListener;

        // Requested last so the keyboard appears once the screen is set up.
        showKeyboard(searchEditText);

    }

    /**
     * Uses the given view's window token with no flags.
     */
    private void hideKeyboard(EditText view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reloads both lists from Realm for the current region and language, then builds new adapters
     * and reattaches listeners each time it is called.
     */
    private void refreshHistory() {
        historyRankList.clear();
        historyList.clear();

        historyRankList.addAll(SubwayHistory.getRecentStations(realm, regionCode, LocaleUtils.getLangCode()));
        historyList.addAll(SubwayHistory.loadSubwayHistories(realm, regionCode, LocaleUtils.getLangCode()));

        historyRankAdapter = new SubwayHistoryAdapter(context, 0, historyRankList, dm.widthPixels, dm.heightPixels);
        historyAdapter = new SubwayHistoryAdapter(context, 0, historyList, dm.widthPixels, dm.heightPixels);

        historyRankListView.setAdapter(historyRankAdapter);
        historyRankListView.setOnItemClickListener(historyRankItemClickListener);
        historyRankListView.setOnItemLongClickListener(historyRankItemLongClickListener);

        historyListView.setAdapter(historyAdapter);
        historyListView.setBackgroundColor(0xfff4f4f4);
        historyListView.setOnItemClickListener(historyItemClickListener);
        historyListView.setOnItemLongClickListener(historyItemLongClickListener);

        if (historyRankList.size() > 0 && historyList.size() > 0) {
            divisionLayout.setVisibility(View.VISIBLE);
        } else {
            divisionLayout.setVisibility(View.INVISIBLE);
        }

        // The rank list alone decides whether history or the empty message shows: rank empty means
        // the message is shown and the divider hidden; rank with 3 entries and history with 0
        // means history is shown without a divider; both non-empty means the divider is shown.
        if (historyRankList.size() == 0) {
            historyParentLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.VISIBLE);
            showMessage(messageLayout, getString(R.string.search_poi_fail));
            divisionLayout.setVisibility(View.INVISIBLE);
        } else {
            historyParentLayout.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.GONE);

            if (historyList.size() != 0) {
                divisionLayout.setVisibility(View.VISIBLE);
            } else {
                divisionLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Replaces everything in parentView with an icon over a text line, placed at the bottom of a
     * full-width block whose height is screen height times 300/1920, for example 300 px on a 1920
     * px screen and 375 px on 2400.
     */
    private void showMessage(LinearLayout parentView, String message) {
        parentView.removeAllViews();
        // This local shadows the messageLayout field; it is the inner block added to parentView.
        LinearLayout messageLayout = new LinearLayout(context);
        messageLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dm.heightPixels * 300 / 1920));
        messageLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        messageLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.search_no_icon);

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setText(message);

        messageLayout.addView(imageView);
        messageLayout.addView(textView);
        parentView.addView(messageLayout);
    }

    /**
     * Runs 50 ms later on the UI thread, after onCreate has returned, and uses SHOW_FORCED.
     */
    private void showKeyboard(final EditText view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }, 50);
    }

    /**
     * Shows a full-screen dialog with a translucent black backdrop around an inflated panel of
     * three buttons; the context parameter shadows the field.
     */
    private void showDeleteDialog(Context context, final SubwayHistory history) {
        hideKeyboard(searchEditText);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout popupLayout = new LinearLayout(context);
        // Inflated with popupLayout as the parent but not attached, so the params set below apply
        // when it is added.
        View view = layoutInflater.inflate(R.layout.dialog_historydelect, popupLayout, false);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = dm.widthPixels * 908 / 1080;
        // On a 1080x1844 screen the panel is 908x470 px; other sizes scale in proportion.
        layoutParams.height = dm.heightPixels * 470 / 1844;
        view.setLayoutParams(layoutParams);
        popupLayout.setGravity(Gravity.CENTER);
        popupLayout.addView(view);

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Black at alpha 0x3f, so the screen behind stays visible but dimmed.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x3f000000));
        dialog.setContentView(popupLayout);
        Button allDelectButton = (Button) view.findViewById(R.id.btn_historyAllDelect);
        Button cancelButton = (Button) view.findViewById(R.id.btn_historyDelectCancel);
        Button delectButton = (Button) view.findViewById(R.id.btn_historyDelect);

        // Removes every history entry for this region and language, reloads the lists, then closes
        // the dialog.
        allDelectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SubwayHistory.deleteByRegion(realm, regionCode, LocaleUtils.getLangCode());
                refreshHistory();
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Removes only the long-pressed entry's station ID for this region and language.
        delectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SubwayHistory.deleteByStation(realm, regionCode, history.getStationID(), LocaleUtils.getLangCode());
                refreshHistory();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the trimmed, UTF-8-encoded name to the server. The reply arrives in onResult with
     * request code 3.
     */
    private void searchStation(String station) {
        try {
            // The server's language codes swap 2 and 3 relative to the app's
            int langCode = LocaleUtils.getLangCode();
            switch (langCode) {
                case 2:
                    langCode = 3;
                    break;
                case 3:
                    langCode = 2;
                    break;
                // Any other app code, including 1, is sent as 1; for example, app code 2 is sent
                // as 3.
                default:
                    langCode = 1;
            }
            // History is hidden while the request runs; the reply in onResult shows either results
            // or the failure message.
            historyParentLayout.setVisibility(View.GONE);

            // The name is trimmed and then URL-encoded, so " Seoul Station " is sent as
            // Seoul+Station; stationClass is always 2.
            URL url = new URL(getString(R.string.subway_seach_server) + "?output=json" + "&stationName="
                    + URLEncoder.encode(station.trim(), "utf-8") + "&stationClass=2" + "&lang=" + langCode + "&apiKey=YOUR_API_KEY");

            // Request code 3 must match the check in onResult.
            JsonRequestTask task = new JsonRequestTask(context, url, "Search Station!", this, 3);
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView looks up its views.
        setContentView(R.layout.activity_subwaysearch);
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard(searchEditText);
        // Closes the static Realm shared by all instances; it is reopened in onResume before the
        // user can trigger a query.
        realm.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the shared Realm with a new DatabaseHelper after onPause closed it.
        if (realm.isClosed()|| realm == null) {
            realm = new DatabaseHelper(context).getRealm();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Called on every edit, including setText(""), so typing "Se" then "Seo" runs two local
     * searches and builds two adapters.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        searchListView.setVisibility(View.VISIBLE);

        if (!s.toString().equals("")) {
            historyParentLayout.setVisibility(View.GONE);
            searchParentLayout.setVisibility(View.VISIBLE);
            // Replaces the searchResults reference, so later clicks and onResult work on the
            // helper's list.
            searchResults = stationSearcher.searchStations(s.toString(), regionCode);
            searchAdapter = new SubwayHistoryAdapter(context, 0, searchResults, dm.widthPixels, dm.heightPixels);
            searchListView.setAdapter(searchAdapter);
            searchListView.setOnItemClickListener(searchItemClickListener);
            messageLayout.setVisibility(View.GONE);
        } else {
            // With empty text, search results and the message hide, and history reappears only
            // when the rank list has entries.
            messageLayout.setVisibility(View.INVISIBLE);
            searchParentLayout.setVisibility(View.INVISIBLE);

            if (historyRankList.size() != 0) {
                historyParentLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onResult(JSONObject json, int requestCode) {
        // Only request code 3, sent by searchStation, is handled.
        if (requestCode == 3) {
            try {
                // Cleared first so stale results never mix with this reply.
                searchResults.clear();
                // A missing or JSON-null result shows the failure message in place of the list and
                // stops here.
                if (json.isNull("result")) {
                    searchListView.setVisibility(View.INVISIBLE);
                    messageLayout.setVisibility(View.VISIBLE);
                    showMessage(messageLayout, getResources().getString(R.string.search_poi_fail));
                    return;
                } else {
                    searchListView.setVisibility(View.VISIBLE);
                    messageLayout.setVisibility(View.INVISIBLE);
                }
                for (int i = 0; i < json.getJSONObject("result").getJSONArray("station").length(); i++) {
                    // Only stations whose CID equals regionCode are kept; with regionCode 1 and
                    // entries of CID 1 and 2, only the first is added.
                    if (json.getJSONObject("result").getJSONArray("station").getJSONObject(i).getInt("CID") == regionCode) {
                        // A missing or non-numeric field throws JSONException, which ends the loop
                        // and skips the adapter update below.
                        String stationid = String.valueOf(json.getJSONObject("result").getJSONArray("station").getJSONObject(i).getInt("stationID"));
                        String stationName = json.getJSONObject("result").getJSONArray("station").getJSONObject(i).getString("stationName");
                        // The numeric type field becomes the station's lane string.
                        String stationLine = String.valueOf(json.getJSONObject("result").getJSONArray("station").getJSONObject(i).getInt("type"));
                        SubwayHistory station = new SubwayHistory();
                        station.setStationID(stationid);
                        station.setStationName(stationName);
                        station.setStationLane(stationLine);
                        station.setRegionCode(regionCode);
                        station.setLanguage(LocaleUtils.getLangCode());
                        searchResults.add(station);
                    }
                }

                // With no match, no new adapter is built and the existing searchAdapter is
                // reattached as it is.
                if (searchResults.size() != 0) {
                    searchAdapter = new SubwayHistoryAdapter(this, 0, searchResults, dm.widthPixels, dm.heightPixels);
                }

                searchListView.setAdapter(searchAdapter);
                searchListView.setOnItemClickListener(searchItemClickListener);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
