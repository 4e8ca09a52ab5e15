/*
 * Scans camera images for QR and Aztec codes with ML Kit and treats their contents as MRZ text.
 * runRecognition passes each image to the scanner, and onResults joins the decoded values and
 * parses them through a ResultStore. Only results that pass all four validity checks reach the
 * listener. release runs the base release first and then closes the scanner.
 */
package scan

import android.content.Context
import capture.Analyzer
import capture.DetectionCallback
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import mrz.ResultStore
import app.ui.runSafely

internal class BarcodeAnalyzer(
    context: Context,
    private val listener: DetectionCallback
) : Analyzer(context) {

    /**
     * Limiting the formats to QR and Aztec means barcodes of any other format are never reported.
     */
    private val scanner = BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(
                            Barcode.FORMAT_QR_CODE,
                            Barcode.FORMAT_AZTEC
                    ).build()
    )
    private val resultStore = ResultStore()

    override fun release() {
        super.release()
        scanner.close()
    }

    override fun runRecognition(image: InputImage): Task<List<Barcode>> = scanner.process(image)

    /**
     * Recognition failures are ignored, so a failed image produces no callback and no error.
     */
    override fun onFailure(t: Throwable) = Unit

    override fun onResults(results: Any, widthScale: Float, heightScale: Float) {
        // All raw barcode values are joined and parsed as one MRZ candidate
        (results as List<Barcode>).mapNotNull { it.rawValue }
                .joinToString()
                .let { text ->
                    runSafely {
                        // joinToString uses its default ", " separator, so when there are several
                        // codes their values reach findResult with commas between them.
                        resultStore.findResult(text)?.let {
                            // All four checks must be true; a result that fails any of them is
                            // dropped without notice.
                            if (it.numberValid && it.birthDateValid && it.expiryValid && it.compositeValid) listener.onMrzRecognized(it)
                        }
                    }
                }
    }
}
