/*
 * Shows a back-camera preview and reads either a passport MRZ or an ID-card barcode, with
 * SdkSettings.scanPassport choosing the on-screen hint and the analyzer. Camera setup runs when
 * the view model delivers a ProcessCameraProvider, and again each time the camera permission is
 * granted on resume. rebindCamera attaches a fresh preview and then calls bindAnalysis, which
 * builds the analyzer and feeds it frames on the main thread. The first MRZ that passes validation
 * is stored in SdkSettings, and MyIdFaceDetection is launched; its result becomes this screen's
 * result.
 */
package uz.myid.android.sdk.presentation.document

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.base.BaseActivity
import camera.BindCameraAction
import capture.CameraViewModel
import capture.DetectionCallback
import capture.Analyzer
import com.google.mlkit.common.MlKitException
import app.input.DateValidator
import app.input.PassportValidator
import mrz.MrzResult
import permission.PermissionConstants
import scan.BarcodeAnalyzer
import scan.MrzAnalyzer
import settings.SdkSettings
import ui.widget.AppColors
import app.ui.MaxBrightnessAction
import app.ui.blackenSystemBars
import app.ui.createRoundedBackground
import app.ui.hide
import app.ui.hideKeyboard
import app.ui.initSentry
import app.ui.registerActivityLauncher
import app.ui.registerPermissionLauncher
import app.ui.runSafely
import app.ui.setDebouncedClickListener
import app.ui.show
import uz.myid.android.sdk.R
import uz.myid.android.sdk.presentation.common.design.PoweredByView
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

/**
 * Document capture screen: reads the MRZ of a passport or scans an ID card,
 * then launches MyIdFaceDetection and forwards its Activity result.
 */
class MyIdDocumentDetection :
    BaseActivity(),
    DetectionCallback {

    // ── Views ───────────────────────────────────────────────────────────────
    private val previewView: PreviewView by lazy { findViewById<PreviewView>(R.id.myidDocumentPreview)!! }
    /**
     * Views are looked up on first access, so they are only usable after setContentView in
     * onCreate; the !! throws if the layout lacks the id.
     */
    private val qrFrameView: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.myidQrFrameView)!! }
    private val messageView: TextView by lazy { findViewById<TextView>(R.id.myidDocumentMessage)!! }
    private val imageView: ImageView by lazy { findViewById<ImageView>(R.id.myidImageDocument)!! }
    private val backButton: ImageButton by lazy { findViewById<ImageButton>(R.id.myidButtonBack)!! }
    private val poweredByView: PoweredByView by lazy { findViewById<PoweredByView>(R.id.myidPoweredByView)!! }

    // ── CameraX ─────────────────────────────────────────────────────────────
    internal val cameraSelector: CameraSelector by lazy { CameraSelector.DEFAULT_BACK_CAMERA }
    /**
     * Replaced by a new 4:3 Preview on every rebindCamera call.
     */
    internal var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null
    internal var cameraProvider: ProcessCameraProvider? = null
    private var analyzer: Analyzer? = null

    // ── State ───────────────────────────────────────────────────────────────
    private var mrzAccepted: Boolean = false

    // ── Launchers ───────────────────────────────────────────────────────────
    private val faceLauncher: ActivityResultLauncher<Intent> =
        registerActivityLauncher {
            // The face screen's result code and data are passed on unchanged, and this screen
            // closes with them.
            setResult(it.resultCode, it.data)
            finish()
        }

    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerPermissionLauncher { granted ->
            if (granted) {
                // The request is launched from onResume, so the camera is rebound every time the
                // screen comes back to the foreground with permission.
                rebindCamera()
            } else {
                // If permission is denied, the screen closes with result code 102 and an empty
                // Intent.
                setResult(102, Intent())
                finish()
            }
        }

    // ── Activity lifecycle ──────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        blackenSystemBars()
        setContentView(R.layout.myid_document_detection)
        runSafely(MaxBrightnessAction(this))
        hideKeyboard()
        initSentry()

        // The same flag picks MrzAnalyzer or BarcodeAnalyzer in bindAnalysis, so the hint and
        // overlay shown here match the analyzer that runs.
        if (SdkSettings.scanPassport) {
            messageView.text = getString(R.string.myid_msg_passport)
            imageView.show()
            qrFrameView.hide()
        } else {
            messageView.text = getString(R.string.myid_msg_idcard)
            imageView.hide()
            qrFrameView.show()
        }
        messageView.background = createRoundedBackground(8, AppColors.accentGreen)
        backButton.setDebouncedClickListener(BackClickListener(this))
        poweredByView.setColor(AppColors.white)

        // If cameraProviderData returns null, nothing is observed and cameraProvider stays null,
        // so every rebindCamera call returns early and no camera is bound.
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
            .get(CameraViewModel::class.java)
            .cameraProviderData()
            ?.observe(this) { provider ->
                cameraProvider = provider
                rebindCamera()
            }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; the result callback decides whether to bind the camera or finish.
        permissionLauncher.launch(PermissionConstants.CAMERA_PERMISSIONS)
    }

    override fun onPause() {
        super.onPause()
        // The analyzer is freed while paused; the permission callback on the next resume runs
        // rebindCamera, which creates a new one in bindAnalysis.
        analyzer?.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        analyzer?.release()
    }

    // ── DetectionCallback ───────────────────────────────────────────────────
    override fun onMrzRecognized(mrz: MrzResult) {
        // Checks run in order: passport data format, a valid birth date, then minimum age.
        // Rejected frames are ignored, and later frames can still succeed.
        if (!PassportValidator.isValidPassportData(mrz.passportData)) return
        if (!DateValidator.isValidDate(mrz.dateOfBirth)) return
        if (!DateValidator.isOldEnough(mrz.dateOfBirth)) return
        // Frames keep arriving after a match, so this guard lets only the first valid MRZ launch
        // the face screen.
        if (mrzAccepted) return

        // The flag is set before the analyzer is released, so any callback still in progress
        // returns at the guard above.
        mrzAccepted = true
        analyzer?.release()

        SdkSettings.passportData = mrz.passportData
        SdkSettings.dateOfBirth = mrz.dateOfBirth

        val intent = Intent(this, MyIdFaceDetection::class.java)
        faceLauncher.launch(intent)
    }

    /**
     * Errors, resets and stops from the analyzer are ignored; the screen just keeps scanning.
     */
    override fun onDetectionError(message: String, errorCode: Int) = Unit
    override fun onDetectionReset() = Unit
    override fun onDetectionStopped() = Unit

    // ── Camera ──────────────────────────────────────────────────────────────
    private fun rebindCamera() {
        // Returns early until the view model has delivered a provider.
        val provider = cameraProvider ?: return
        provider.unbindAll()
        cameraProvider?.let { currentProvider ->
            preview?.let { currentProvider.unbind(it) }
            // The new preview renders into previewView; binding it to the camera is delegated to
            // BindCameraAction under runSafely.
            preview = Preview.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .build()
                .apply {
                    setSurfaceProvider(previewView.surfaceProvider)
                }
            runSafely(BindCameraAction(this@MyIdDocumentDetection))
        }
        // Analysis is bound in a separate call, after the preview.
        bindAnalysis()
    }

    private fun bindAnalysis() {
        val provider = cameraProvider ?: return
        // The old analysis use case and analyzer are dropped before replacements are made, so
        // repeated rebinds never keep two analyzers alive.
        imageAnalysis?.let { provider.unbind(it) }
        analyzer?.release()
        // If constructing the analyzer throws, runCatching gives null and the method returns,
        // leaving no analysis bound.
        analyzer =
            runCatching {
                // SdkSettings.scanPassport selects MRZ reading of a passport; otherwise an ID card
                // barcode is scanned, matching the message chosen in onCreate.
                if (SdkSettings.scanPassport) {
                    MrzAnalyzer(this, this)
                } else {
                    BarcodeAnalyzer(this, this)
                }
            }.getOrNull() ?: return
        imageAnalysis = ImageAnalysis.Builder()
            .setTargetAspectRatio(AspectRatio.RATIO_4_3)
            .build()
            .apply {
                // Frames are delivered on the main executor, the same thread the activity
                // lifecycle methods run on.
                setAnalyzer(
                    ContextCompat.getMainExecutor(this@MyIdDocumentDetection),
                ) { imageProxy: ImageProxy ->
                    analyzeFrame(imageProxy)
                }
            }
        runSafely {
            // Binds only the analysis use case to this lifecycle with the back camera.
            cameraProvider?.bindToLifecycle(this, cameraSelector, imageAnalysis)
        }
    }

    private fun analyzeFrame(imageProxy: ImageProxy) {
        try {
            // An MlKitException from one frame is printed and swallowed, so scanning continues
            // with the next frame.
            analyzer?.analyze(imageProxy)
        } catch (e: MlKitException) {
            e.printStackTrace()
        }
    }

    /**
     * Wraps onBackPressed as a () -> Unit, the form setDebouncedClickListener takes.
     */
    class BackClickListener(private val detection: MyIdDocumentDetection) : () -> Unit {
        override fun invoke() {
            detection.onBackPressed()
        }
    }

    companion object
}
