/*
 * Fills a three-column grid from a server lookup run on a background thread, and finishes with
 * RESULT_OK once a picture is tapped. The grid starts with an empty list, which is replaced on the
 * main thread when the answer arrives. A failed lookup only shows a toast and leaves the grid
 * empty.
 */
package com.eltefen.codebhak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevex.dictionary.albanian.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.ImageGridAdapter;
import app.ads.IdRes;
import app.ads.StringRes;
import app.ads.translation.Translator;

/**
 * Pictures of a word found by the app's server; the chosen one is stored under the word's id in
 * the IMAGE_KEY preferences and shown with the word in the lists.
 */
public class ImageGridActivity extends AbstractDetailActivity {

    public static final String IMAGE_KEY = "IMAGE_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String word = getIntent().getStringExtra("word");
        // Without the extra the id is -1, and a chosen picture is then stored under the key "-1".
        int wordbookId = getIntent().getIntExtra("wordbook_id", -1);
        getSupportActionBar().setTitle(word);

        ImageGridAdapter adapter = new ImageGridAdapter(this);
        adapter.setDataSet(new ArrayList<>());
        adapter.setImageGridOnClickListener(url -> {
            // apply writes to disk asynchronously, but the in-memory value changes at once, so the
            // caller sees it when the result arrives.
            getSharedPreferences(IMAGE_KEY, MODE_PRIVATE).edit().putString(String.valueOf(wordbookId), url).apply();
            setResult(RESULT_OK);
            finish();
        });
        RecyclerView grid = findViewById(IdRes.recyclerView);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(adapter);

        new Thread(() -> {
            try {
                // The answer holds one URL per line, so "a\nb" gives two cells. Arrays.asList is
                // fixed-size, which is why it is copied into an ArrayList below.
                List<String> urls = Arrays.asList(Translator.get("/images?q=" + URLEncoder.encode(word, "UTF-8")).split("\n"));
                runOnUiThread(() -> {
                    adapter.setDataSet(new ArrayList<>(urls));
                    adapter.notifyDataSetChanged();
                });
            } catch (IOException e) {
                // Covers every IOException from get, including non-200 statuses and empty answers.
                runOnUiThread(() -> Toast.makeText(this, StringRes.no_internet_connection, Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public void onStartCameraActivity() {
        startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    /** This screen looks up no words. */
    @Override
    public void onPhraseQueryFinished(String word, List<String> results) {
    }
}
