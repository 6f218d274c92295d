package com.ixlavik.restaurantassistant.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlavik.restaurantassistant.R;
import com.ixlavik.restaurantassistant.base.FrmBaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageSettingActivity extends FrmBaseActivity implements View.OnClickListener {

    private PullToRefreshListView           lvList;
    private AdpObjectList                   adpObjectList       = null;
    private ArrayList<String>               arrObjectItems      = new ArrayList<String>();
    private View                            currentLanguageItem = null;
    private int                             currentLanguagePosition = -1;

    /**
     * Appellation: onCreate
     * Description: Called when the activity is first created.
     * Parameters: savedInstanceState
     * Return Type: void
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language_setting);
        // -----------------------------------------------

        // selectable languages
        arrObjectItems.add(getString(R.string.activity_language_chineseSim));
        // The order here sets the order of the rows; the names come from string resources, so they
        // must match the case labels in the row click handler.
        arrObjectItems.add(getString(R.string.activity_language_englishUS));
        arrObjectItems.add(getString(R.string.activity_language_korean));
        arrObjectItems.add(getString(R.string.activity_language_japanese));
        arrObjectItems.add(getString(R.string.activity_language_thai));
        arrObjectItems.add(getString(R.string.activity_language_spanish));
        arrObjectItems.add(getString(R.string.activity_language_german));
        arrObjectItems.add(getString(R.string.activity_language_italian));
        arrObjectItems.add(getString(R.string.activity_language_russian));
        arrObjectItems.add(getString(R.string.activity_language_malay));

        // log the current system language
        Locale currentLocale =  getResources().getConfiguration().locale;
        // Language and country are joined with no separator, for example "en" and "US" give
        // "enUS".
        Log.i("iiiii",currentLocale.getLanguage() + currentLocale.getCountry());

//        thai th-TH
//        spanish es-ES
//        russian ru-RU
//        malaysia ms-MY

        initView();
    }

    /**
     * Appellation: initView
     * Description: Initializes the main activity view
     * Parameters: nothing
     * Return Type: void
     */
    private void initView() {
        // set title
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tvTitle)).setText(getText(R.string.activity_language_setting));
        // The option area keeps its space in the title bar but is not shown on this screen.
        findViewById(R.id.loOption).setVisibility(View.INVISIBLE);

        // set listView and adapter
        adpObjectList = new AdpObjectList(LanguageSettingActivity.this, arrObjectItems);

        lvList = (PullToRefreshListView) findViewById(R.id.lvList);
        // This lets the list scroll while a pull to refresh is running; no refresh listener is set
        // here.
        lvList.setScrollingWhileRefreshingEnabled(true);
        lvList.setAdapter(adpObjectList);
    }

    /**
     * Override the onClick() interface
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            // back
            case R.id.btnBack:
                LanguageSettingActivity.this.finish();
                break;
        }
    }

    /**
     * Class: ViewHolder
     * Description: View holder objects
     */
    public class ViewHolder {
        TextView    tvLanguageName                  = null;
        ImageView   ivTick                          = null;
    }

    /**
     * Class: AdpObjectList
     * Description: Set language list adapter
     */
    public class AdpObjectList extends BaseAdapter {
        private ArrayList<?>    arrListItem;

        /**
         * Appellation: AdpObjectList
         * Description: constructors
         * Parameters: Context context, ArrayList<?> arrListItem
         * Return Type: void
         */
        public AdpObjectList(Context context, ArrayList<?> arrListItem) {
            // The adapter holds the activity's list itself, not a copy, so changes to it show on
            // the next refresh of the list.
            this.arrListItem = arrListItem;
        }

        /**
         * Appellation: getCount
         * Description: Set the number of items that the list generic controls display
         * Parameters: nothing
         * Return Type: int
         */
        @Override
        public int getCount() {
            return arrListItem.size();
        }

        /**
         * Appellation: getItem
         * Description: Set the data to be displayed for each item
         * Parameters: int position
         * Return Type: Object
         */
        @Override
        public Object getItem(int position) {
            return arrListItem.get(position);
        }

        /**
         * Appellation: getItemId
         * Description: set itemId
         * Parameters: int position
         * Return Type: long
         */
        @Override
        public long getItemId(int position) {
            // The row position is used as the id; the list is fixed after creation, so ids stay
            // stable.
            return position;
        }

        /**
         * Appellation: getView
         * Description: Builds the view of one language item
         * Parameters: int position, View convertView, ViewGroup parent
         * Return Type: View
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;

            if (convertView == null) {
                // load adapter view
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating without a parent means the root layout parameters from the item layout
                // are not applied.
                convertView = mInflater.inflate(R.layout.list_item_language, null);

                // define view holder objects
                viewHolder = new ViewHolder();
                viewHolder.tvLanguageName = (TextView) convertView.findViewById(R.id.tvLanguageName);
                viewHolder.ivTick = (ImageView) convertView.findViewById(R.id.ivTick);

                convertView.setTag(viewHolder);
            } else {
                // A recycled row keeps its holder in the tag, so the lookups are done only once
                // per inflated row.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // get current object
            final String strObject = arrListItem.get(position).toString();

            // Show the language name
            viewHolder.tvLanguageName.setText(strObject);
            // A recycled row may have shown another language, so its colour and tick follow its
            // own position, and the row that shows the chosen language is the one a tap resets.
            boolean selected = position == currentLanguagePosition;
            if (selected) currentLanguageItem = convertView;
            viewHolder.tvLanguageName.setTextColor(getResources().getColor(selected ? R.color.green1 : R.color.black));
            viewHolder.ivTick.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

            // listView item onClick listener
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reference is null until the first tap, so nothing is reset then. Rows
                    // are recycled by the list, so this stored view may by now show a different
                    // language, which getView has already drawn unselected.
                    if (currentLanguageItem != null){
                        int color = getResources().getColor(R.color.black);
                        ((TextView)currentLanguageItem.findViewById(R.id.tvLanguageName)).setTextColor(color);
                        currentLanguageItem.findViewById(R.id.ivTick).setVisibility(View.INVISIBLE);
                    }
                    // Only one row is highlighted at a time; the previous row is reset to black
                    // with its tick hidden before the tapped row is marked.
                    currentLanguageItem = view;
                    currentLanguagePosition = position;

                    int color = getResources().getColor(R.color.green1);
                    ((TextView)currentLanguageItem.findViewById(R.id.tvLanguageName)).setTextColor(color);
                    currentLanguageItem.findViewById(R.id.ivTick).setVisibility(View.VISIBLE);

                    // The text is read back from the tapped row rather than from the list, so the
                    // locale follows what the row currently displays.
                    String  str  = ((TextView)currentLanguageItem.findViewById(R.id.tvLanguageName)).getText().toString();
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    Configuration conf = getResources().getConfiguration();
                    // unknown names fall back to English
                    conf.locale = Locale.ENGLISH;

                    // The match is on the row's displayed text, so each case label has to equal
                    // the string resource for that language in whatever locale is active; a name
                    // that matches no case keeps the English locale set just above.
                    switch (str) {
                        case "English":
                            conf.locale = Locale.ENGLISH;
                            break;
                        case "简体中文":
                            conf.locale = Locale.SIMPLIFIED_CHINESE;
                            break;
                        case "한글":
                            conf.locale = Locale.KOREAN;
                            break;
                        case "日本語":
                            conf.locale = Locale.JAPANESE;
                            break;
                        case "ไทย":
                            conf.locale = new Locale("th","TH");
                            break;
                        case "El español":
                            conf.locale = new Locale("es","ES");
                            break;
                        case "Deutsch":
                            conf.locale = Locale.GERMAN;
                            break;
                        case "Italiano":
                            conf.locale = Locale.ITALIAN;
                            break;
                        case "русский язык":
                            conf.locale = new Locale("ru","RU");
                            break;
                        case "Malaysia":
                            conf.locale = new Locale("ms","MY");
                            break;
                    }

                    // This changes the configuration of this process's resources in place; already
                    // shown screens keep their old text until they reload, which is what the
                    // broadcast below is for.
                    getResources().updateConfiguration(conf, dm);
                    // Any activity that should redraw in the new language must register a receiver
                    // for this exact action string.
                    Intent intent = new Intent("BROADCAST_REFRESH_ACTIVITY");
                    sendBroadcast(intent);
                }
            });
            return convertView;
        }
    }
}
