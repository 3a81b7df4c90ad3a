/*
 * Runs one search and prints what the app shows. It starts the server through RecipeTest's
 * proxy(), searches the "word" system property (default "鸡"), then prints the title, each row name
 * and any latest toast.
 */
package gerry.recipe;

import static gerry.recipe.RecipeTest.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The README's start, not a test: prints what the app shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        // proxy() is an instance method, hence the throwaway RecipeTest.
        new RecipeTest().proxy();
        resultlist a = search(System.getProperty("word", "鸡"));
        System.out.println("title: " + a.<TextView>findViewById(R.id.resultlist_title).getText());
        for (int i = 0; i < rows(a); i++) {
            System.out.println("row: " + name(a, i));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
