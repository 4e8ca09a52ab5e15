/*
 * Runs ML Kit Latin text recognition on camera images and searches the recognized text for the two
 * lines of a passport MRZ. For each result, onResults clears mrzText and then appends every text
 * element in block, line and element order. After each append it tries both line patterns on the
 * whole accumulated text. Once both match, the joined lines are parsed through a ResultStore, and
 * only fully validated results go to the listener. release closes the recognizer after the base
 * release.
 */
package scan

import android.content.Context
import capture.Analyzer
import capture.DetectionCallback
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import mrz.ResultStore
import app.ui.runSafely
import java.util.regex.Pattern

class MrzAnalyzer(
        context: Context,
        private val listener: DetectionCallback
) : Analyzer(context) {

    private val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    private val resultStore = ResultStore()
    /**
     * Elements are appended with no separator between them, so a pattern can match text that spans
     * several elements.
     */
    private var mrzText = ""

    override fun release() {
        super.release()
        recognizer.close()
    }

    override fun runRecognition(image: InputImage): Task<Text> =
            recognizer.process(image)

    override fun onFailure(t: Throwable) = Unit

    override fun onResults(results: Any, widthScale: Float, heightScale: Float) {
        (results as Text)
                .apply { mrzText = "" }
                .textBlocks
                .flatMap { it.lines }
                .flatMap { it.elements }
                .forEach {
                    runSafely {
                        // Accumulate recognized text until both passport MRZ lines are found
                        mrzText += it.text

                        // Both patterns describe 44 characters: 2+3+39 for the first line and
                        // 9+1+3+6+1+1+6+1+14+1+1 for the second.
                        val firstLinePattern = Pattern.compile("(P[A-Z\\d<])([A-Z]{3})([A-Z\\d<]{39})")
                        val secondLinePattern = Pattern.compile("([A-Z\\d<]{9})(\\d)([A-Z]{3})(\\d{6})(\\d)([M|F|X|<])(\\d{6})(\\d)([A-Z\\d<]{14})([\\d<])(\\d)")
                        val first = firstLinePattern.matcher(mrzText)
                        val second = secondLinePattern.matcher(mrzText)

                        if (first.find() && second.find()) {
                            // group(0) is the first match of each pattern in the accumulated text,
                            // and the two are concatenated into one 88-character candidate.
                            val mrzResult = first.group(0) + second.group(0)
                            runSafely {
                                resultStore.findResult(mrzResult)?.let {
                                    if (it.numberValid && it.birthDateValid && it.expiryValid && it.compositeValid) listener.onMrzRecognized(it)
                                }
                            }
                        }
                    }
                }
    }
}
