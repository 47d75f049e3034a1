/*
 * Lets the user pick the app language from a fixed list and applies it on save. The adapter holds
 * four choices and tracks the selected row. The save button reads that row, sets the matching
 * Locale on the resources, stores the value through LanguageConfig and restarts MainActivity so
 * its screens reload in the new language. Any other click closes the screen without a change.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zh.sdx.R;
import com.zh.sdx.bean.Language;
import com.zh.sdx.util.LanguageConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChooseLanguageActivity extends AppCompatActivity implements View.OnClickListener {
    private ChooseLanguageAdapter mAdapter;

    private RecyclerView mRecyclerView;

    public static void start(Context context){
        Intent intent = new Intent(context, ChooseLanguageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null){
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setCustomView(R.layout.actionbar_choose_language);
            // Only the save button in the custom action bar gets this activity as its listener.
            supportActionBar.getCustomView().findViewById(R.id.btnSave).setOnClickListener(this);
        }
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new ChooseLanguageAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() != R.id.btnSave){
            finish();
            return;
        }
        // Create and destroy a WebView once before the locale is changed
        try { new WebView(this).destroy(); } catch (Exception ignored) { }

        // selectedIndex is the row last tapped, or the saved language's row if nothing was tapped.
        Language lanItem = mAdapter.getItem(mAdapter.selectedIndex);
        String value = lanItem.value;

        Configuration config = getResources().getConfiguration();
        // 应用用户选择语言
        Log.d("TAG" , "onClick: value  " +   value);
        // An empty value means follow the system, so LanguageConfig's default locale is used. "zh"
        // maps to Locale.CHINA (zh_CN), and any other value becomes a language-only Locale, so
        // "km" gives km with no country.
        if(value.equals("")){
            Locale defaultLocale = LanguageConfig.getDefaultLocale();
            Log.d("TAG" , "onClick: " + defaultLocale.getLanguage() + " country = " + defaultLocale.getCountry());
            config.setLocale(defaultLocale);
        }else {
            if(value.equals("zh")){
                config.setLocale(Locale.CHINA);
            }else {
                config.setLocale(new Locale(value));
            }
        }
        // The value is stored so the choice persists; the adapter matches this same string when
        // the screen opens again.
        LanguageConfig.setUserLanguage(this, value);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // MainActivity is finished through its static reference and started again so its views
        // load with the new resources; this screen then closes.
        MainActivity.mainActivity.finish();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }



    /**
     * Each entry keeps a display name, a stored value and a selection flag; the first entry's
     * empty value stands for the system language.
     */
    static class ChooseLanguageAdapter extends RecyclerView.Adapter<ChooseLanguageAdapter.ViewHolder>{
        private List<Language> mLanguages = new ArrayList<>();
        private int selectedIndex = 0;
        public ChooseLanguageAdapter(Context context){
            mLanguages.add(new Language(context.getString(R.string.lng_system), "", false));
            mLanguages.add(new Language(context.getString(R.string.lng_km), "km", false));
            mLanguages.add(new Language(context.getString(R.string.lng_zh), "zh", false));
            mLanguages.add(new Language(context.getString(R.string.lng_en), "en", false));

            // Marks the row whose value equals the saved language. If none matches, no row shows
            // the check mark while selectedIndex stays 0, so saving applies the system default.
            String userLan = LanguageConfig.getUserLanguage(context);
            int index = 0;
            for(Language lng : mLanguages){
                if(userLan.equals(lng.value)){
                    lng.isSelect = true;
                    selectedIndex = index;
                    break;
                }
                index++;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ChooseLanguageAdapter.ViewHolder holder, int position) {
            Language lng = getItem(position);
            holder.languageName.setText(lng.name);
            holder.selectedImage.setVisibility(lng.isSelect ? View.VISIBLE : View.GONE);
        }

        public Language getItem(int position){
            return mLanguages.get(position);
        }

        @Override
        public int getItemCount() {
            return mLanguages.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            TextView languageName;
            ImageView selectedImage;

            public ViewHolder(View itemView) {
                super(itemView);
                languageName = itemView.findViewById(R.id.languageName);
                selectedImage = itemView.findViewById(R.id.selectedImage);
                // A tap marks only this row, records it as selectedIndex and redraws every row so
                // the previous check mark disappears.
                itemView.setOnClickListener(v -> {
                    for(int i = 0; i < mLanguages.size(); i++){
                        getItem(i).isSelect = (i == getLayoutPosition());
                    }
                    selectedIndex = getLayoutPosition();
                    notifyDataSetChanged();
                });
            }
        }
    }
}
