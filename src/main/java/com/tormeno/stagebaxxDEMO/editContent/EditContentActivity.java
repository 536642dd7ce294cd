package com.tormeno.stagebaxxDEMO.editContent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.tormeno.stagebaxxDEMO.R;

/**
 * Edits the text of one marker. Save returns RESULT_OK with "mEXTRA_TEXT" and
 * "mEXTRA_MARKER_POSITION"; back returns RESULT_CANCELED.
 */
public class EditContentActivity extends AppCompatActivity {

    private EditText mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_content);
        final Intent request = getIntent();
        setTitle(request.getStringExtra("mEXTRA_TITLE"));
        mText = findViewById(R.id.mEditContentText);
        mText.setText(request.getStringExtra("mEXTRA_TEXT"));

        findViewById(R.id.mEditContentSaveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("mEXTRA_TEXT", mText.getText().toString());
                result.putExtra("mEXTRA_MARKER_POSITION", request.getLongExtra("mEXTRA_MARKER_POSITION", -1));
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
