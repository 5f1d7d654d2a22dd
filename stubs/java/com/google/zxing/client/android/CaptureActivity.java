// Stand-in for the barcode scanner's CaptureActivity, which no registry serves and whose camera is a
// device: it shows PROMPT_MESSAGE and a field where the code is typed in place of a scan. OK returns
// RESULT_OK with SCAN_RESULT and the caller's own EXTRA_DATA; Back cancels.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView prompt = new TextView(this);
        prompt.setText(getIntent().getStringExtra("PROMPT_MESSAGE"));
        EditText code = new EditText(this);
        code.setSingleLine();
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            Intent result = new Intent(getIntent().getAction());
            result.putExtra("SCAN_RESULT", code.getText().toString());
            result.putExtra("SCAN_RESULT_FORMAT", "TEXT");
            result.putExtra("EXTRA_DATA", getIntent().getIntExtra("EXTRA_DATA", -1));
            setResult(RESULT_OK, result);
            finish();
        });
        layout.addView(prompt);
        layout.addView(code);
        layout.addView(ok);
        setContentView(layout);
    }
}
