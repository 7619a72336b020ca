/*
 * Shows a searchable list of branches passed in the launching intent and returns the picked one's
 * code to the caller. Typing filters the full list by case-insensitive substring; clearing the
 * text restores it. Picking a row, in either the full or filtered list, finishes with result code
 * 1 and the code in the 'sub_no' extra. The activity is its own text watcher, attached only when
 * the list is non-empty.
 */
package kr.co.alsadex.transitguidekorea.activity.recommendations;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.adapter.BranchListAdapter;
import kr.co.alsadex.transitguidekorea.activity.BaseActivity;
import kr.co.alsadex.transitguidekorea.route.model.NamedValue;

public class RecommendationBranchAcivity extends BaseActivity implements TextWatcher{
    /**
     * Full list from the intent's 'Branch' extra; filtering never changes it.
     */
    private List<NamedValue> branches;
    private BranchListAdapter adapter;
    private ListView listView;
    private EditText searchEdit;
    /**
     * Rebuilt from scratch on each non-empty text change.
     */
    private List<NamedValue> filteredBranches;
    private Context context;
    private LinearLayout closeButtonParent;
    private Button clearButton;

    /**
     * Returns true for every IME action, so the editor consumes each one; only the search action
     * also hides the keyboard.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {


        @Override
        public boolean onEditorAction(TextView exampleView, int actionId,
                                      KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }

            return true;
        }
    };

    private void hideKeyboard(EditText editText){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void initViews() {
        context = this;

        clearButton = (Button) findViewById(R.id.btn_close);

        searchEdit = (EditText) findViewById(R.id.ed_search_branch);
        searchEdit.setOnEditorActionListener(editorActionListener);
        showKeyboardDelayed(searchEdit);

        listView = (ListView) findViewById(R.id.listview_recommendbranch);

        closeButtonParent = (LinearLayout) findViewById(R.id.close_button_parent);
        closeButtonParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Requires the intent to carry the 'Branch' list; an empty one leaves no adapter, row
        // handler or text watcher, only a hidden clear button.
        if (branches.size() != 0) {
            // The first name is put in the box before the watcher is added, so this does not
            // filter and the full list shows.
            searchEdit.setText(branches.get(0).getName());

            searchEdit.addTextChangedListener(this);

            adapter = new BranchListAdapter(context, branches);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the code from the adapter's item, so the position maps to whichever
                    // list is shown.
                    int sub_no = ((NamedValue) parent.getAdapter().getItem(position)).getCode();
                    Intent intent = new Intent();
                    intent.putExtra("sub_no", sub_no);
                    setResult(1, intent);
                    finish();
                }
            });

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting empty text fires onTextChanged, which also hides the button and
                    // restores the full list.
                    clearButton.setVisibility(View.INVISIBLE);
                    searchEdit.setText("");
                }
            });
        }else{
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posts the forced keyboard request 50 ms later on the view's queue instead of showing it at
     * once.
     */
    private void showKeyboardDelayed(final EditText editText){
        editText.postDelayed(new Runnable(){
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        },50);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendbranch);

        Intent intent = getIntent();
        // Read before initViews, which needs the list.
        branches = intent.getParcelableArrayListExtra("Branch");

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        hideKeyboard(searchEdit);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Matching lowercases both name and query, so 'Seoul' matches 'seo'; each branch whose
        // name contains the query is kept in original order.
        if (!s.toString().equals("")) {
            clearButton.setVisibility(View.VISIBLE);

            filteredBranches = new ArrayList<NamedValue>();
            for (int i = 0; i < branches.size(); i++) {
                if (branches.get(i).getName().toLowerCase().contains(s.toString().toLowerCase())) {
                    filteredBranches.add(branches.get(i));
                }
            }

            if (filteredBranches.size() == 0) {
                // No match shows an empty list by removing the adapter.
                listView.setAdapter(null);
            } else {
                adapter = new BranchListAdapter(context, filteredBranches);
                listView.setAdapter(adapter);

                // Re-registers the same row handler, which reads from the new adapter.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int sub_no = ((NamedValue) parent.getAdapter().getItem(position)).getCode();
                        Intent intent = new Intent();
                        intent.putExtra("sub_no", sub_no);
                        setResult(1, intent);
                        finish();
                    }
                });
            }
        }else{
            // Empty text, including after the clear button, restores the full list; the row
            // handler set earlier stays on the list view.
            clearButton.setVisibility(View.INVISIBLE);
            adapter = new BranchListAdapter(context, branches);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
