/*
 * Search screen: tapping the search button starts resultlist with the field's text as the "key"
 * extra. The text is read at tap time, so an empty field sends an empty string.
 */
package gerry.recipe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final EditText word = findViewById(R.id.main_word);
        findViewById(R.id.main_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, resultlist.class);
                intent.putExtra("key", word.getText().toString());
                startActivity(intent);
            }
        });
    }
}
