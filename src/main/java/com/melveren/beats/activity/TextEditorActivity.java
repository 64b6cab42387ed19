/*
 * Edits the "data" strings of a JSON object taken from the JsonStr extra or, when that is absent,
 * read back from text.json. The adapter edits the texts list in place, and finishEditing writes
 * the whole object back with "data" replaced by that list, keeping its other fields. When there
 * are no texts, Done writes nothing and tells Unity nothing, but it still hides the keyboard and
 * closes the screen.
 */
package com.melveren.beats.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melveren.beats.application.MyApplication;
import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.adapter.EditRowViewHolder;
import app.adapter.TextEditorAdapter;

/**
 * The text editor: one field per text of the template ("data" of the JsonStr extra). Done writes
 * the JSON, with the edited texts in "data", to the app folder's text.json and tells Unity to load
 * the texts from that folder (SelectText.LoadText, as getFolderPath does).
 */
public class TextEditorActivity extends AppCompatActivity {
    public static final String TEXT_FILE = "text.json";
    public JSONObject json;
    public ArrayList<String> texts = new ArrayList<>();
    public RecyclerView recyclerView;
    public TextEditorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_editor);
        try {
            // ChangeTheme sends no JsonStr: the editor then shows the texts its Done last saved.
            String jsonStr = getIntent().getStringExtra("JsonStr");
            // A missing file or bad JSON falls into the catch: json becomes an empty object, and
            // any texts read before the failure stay in the list.
            json = new JSONObject(jsonStr != null ? jsonStr : readSavedTexts());
            JSONArray data = json.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) texts.add(data.getString(i));
        } catch (JSONException | NullPointerException e) {
            json = new JSONObject();
        }
        recyclerView = findViewById(R.id.rvTextEditor);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TextEditorAdapter(texts, this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.ivTextBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ivTextDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEditing();
            }
        });
    }

    /** The JSON that Done last wrote to text.json, or null when there is none. */
    public String readSavedTexts() {
        File file = new File(MyApplication.appFolderPath, TEXT_FILE);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Reads the whole file in one go, with its length as the buffer size.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** Puts the cursor into the field after position. */
    public void moveToNextField(int position) {
        // The next row has a holder only while it is laid out; otherwise the list scrolls to it so
        // that it gets bound.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position + 1);
        if (holder != null) {
            ((EditRowViewHolder) holder).editText.requestFocus();
        } else {
            recyclerView.scrollToPosition(position + 1);
        }
    }

    public void finishEditing() {
        // With no texts, text.json is left as it was and Unity is not told to reload.
        if (!texts.isEmpty()) {
            try {
                // Same list the adapter edits, so the typed values are what get saved.
                json.put("data", new JSONArray(texts));
                File file = new File(MyApplication.appFolderPath, TEXT_FILE);
                // Creates the app folder first, so the write also works before anything else has
                // made it.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(json.toString().getBytes("UTF-8"));
                }
                // Unity receives the folder path with a trailing separator and reads text.json
                // from there.
                UnityPlayer.UnitySendMessage("SelectText", "LoadText", MyApplication.appFolderPath + File.separator);
            } catch (JSONException | IOException e) {
                // When writing fails, Unity is not told to reload, and the screen still closes
                // below.
                e.printStackTrace();
            }
        }
        View focus = getCurrentFocus();
        // The keyboard is hidden before finishing, from whichever field has focus, so it does not
        // stay on the next screen.
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        finish();
    }
}
