/*
 * Takes a search keyword and hands it to MusicInfoActivity, then closes itself. onSearch rejects
 * an empty entry with a toast; otherwise it builds an intent with index 3, item
 * Global.MUSIC_KEY_GET and the keyword as text, hides the soft keyboard and finishes.
 */
package com.rensario.cmeplayer_c.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.rensario.cmeplayer_c.MainActivity;
import com.rensario.cmeplayer_c.R;
import com.rensario.cmeplayer_c.model.Global;

public class SearchActivity extends Activity {
    private EditText etSearch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        etSearch = findViewById(R.id.et_search);
    }

    public void onBack(View v) {
        this.finish();
    }

    public void onSearch(View v) {
        String searchKey = etSearch.getText().toString();
        // Only an exactly empty string is rejected; a keyword of spaces passes through.
        if (searchKey.equals(""))
            Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
        else {
            //有正常的搜索内容
            Intent viewIntent = new Intent(MainActivity.me,
                    MusicInfoActivity.class);
            // The intent is built from the static MainActivity.me rather than this activity.
            viewIntent.putExtra("index", 3);
            viewIntent.putExtra("item", Global.MUSIC_KEY_GET);
            viewIntent.putExtra("text", searchKey);
            // The keyboard is hidden while etSearch still has a window token, before this activity
            // finishes.
            hideSoft();
            startActivity(viewIntent);
            // Finishing removes the search screen, so going back from the results skips it.
            this.finish();
        }
    }

    private void hideSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }
}
