package quatetia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/**
 * Banned words from the cache file words_mask.txt are replaced by '*'.
 */
@RunWith(RobolectricTestRunner.class)
public class WordMaskerTest {

    @Test
    public void bannedWordsAreMaskedAndNothingElse() throws Exception {
        File words = new File(RuntimeEnvironment.getApplication().getCacheDir(), "words_mask.txt");
        Files.write(words.toPath(), "ab,abcd,xy".getBytes(StandardCharsets.UTF_8));
        WordMasker masker = WordMasker.getInstance();
        // "abcd" holds the shorter "ab"; "abb" and "abc" hold only "ab".
        assertEquals("**** **b **c x**z ok", masker.maskText("abcd abb abc xxyz ok"));
    }
}
