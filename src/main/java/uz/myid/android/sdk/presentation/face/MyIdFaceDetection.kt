/*
 * Runs a face-capture screen that checks the caller's identity inputs, streams camera frames to a
 * face analyzer and reports the verification outcome back through activity result codes. onCreate
 * stores the identity data and a device id in VerificationViewModel, binds preview, analysis and
 * capture use cases once the CameraViewModel supplies a provider, and starts collectors for
 * result, message and ban state. The analyzer drives FaceGraphicView, which calls back through
 * DetectionCallback; takePicture then releases the analyzer and hands the shot to
 * ImageCaptureCallback. Outcomes come back through viewModel.result and lead to handleSuccess,
 * finishWithError, a retry advice screen or a ban countdown. The camera layout, loading view and
 * advice view are switched by hide and show calls, and isTakePhoto blocks a second capture until
 * handleLoading clears it.
 */
package uz.myid.android.sdk.presentation.face

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import auth.AuthRepository
import auth.Resource
import auth.onFailure
import auth.onSuccess
import app.base.BaseActivity
import capture.Analyzer
import capture.CameraViewModel
import capture.DetectionCallback
import capture.ImageUtils
import app.ui.blackenSystemBars
import app.ui.hideKeyboard
import app.ui.initSentry
import app.ui.launchRepeatedOnStarted
import app.ui.registerPermissionLauncher
import com.google.mlkit.common.MlKitException
import network.HttpClientSetup
import app.input.DateValidator
import input.DeviceIdStore
import app.input.BanState
import app.input.PassportValidator
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import kotlinx.coroutines.flow.collectLatest
import model.AdviceContent
import model.ResponseData
import network.NetworkMonitor
import permission.PermissionConstants
import app.photo.ImageCaptureCallback
import app.photo.VerificationViewModel
import scan.FaceAnalyzer
import settings.SdkSettings
import app.ui.DialPhoneAction
import app.ui.formatDuration
import app.ui.hide
import app.ui.highlightSubstring
import app.ui.runSafely
import app.ui.MaxBrightnessAction
import app.ui.setDebouncedClickListener
import app.ui.setDrawables
import app.ui.setVisibleIf
import app.ui.show
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdCameraSelector
import uz.myid.android.sdk.capture.MyIdCameraShape
import uz.myid.android.sdk.capture.MyIdEntryType
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.MyIdResult
import uz.myid.android.sdk.capture.view.FaceGraphicView
import uz.myid.android.sdk.presentation.common.design.AdviceView
import uz.myid.android.sdk.presentation.common.design.LoadingView
import java.util.UUID

/**
 * Activity that is also the DetectionCallback for faceGraphic, so the face overlay calls
 * showMessage and takePicture on it directly.
 */
class MyIdFaceDetection : BaseActivity(), DetectionCallback {

    /**
     * Maps the SDK setting onto CameraX's default front or back selector; the when has no else
     * branch, so a new MyIdCameraSelector value must be added here. The result is shared by every
     * bindToLifecycle call below.
     */
    internal val cameraSelector by lazy {
        when (SdkSettings.cameraSelector) {
            MyIdCameraSelector.FRONT_CAMERA -> CameraSelector.DEFAULT_FRONT_CAMERA
            MyIdCameraSelector.BACK_CAMERA -> CameraSelector.DEFAULT_BACK_CAMERA
        }
    }
    /**
     * Carries code 20, which handleFailure sends to showAdvice when externalId is empty; there it
     * gets the blur title instead of the liveness title.
     */
    val blurException by lazy {
        MyIdException(
            getString(R.string.myid_title_blur_detected),
            20
        )
    }
    /**
     * Falls back to an empty string, which is then what both the dial action and the call-center
     * text use.
     */
    private val organizationPhone by lazy { SdkSettings.organizationDetails.phoneNumber.orEmpty() }
    internal lateinit var faceLayout: ConstraintLayout
    private lateinit var facePreview: PreviewView
    private lateinit var faceGraphic: FaceGraphicView
    private lateinit var faceMessage: TextView
    private lateinit var faceDelay: TextView
    internal lateinit var loadingView: LoadingView
    internal lateinit var adviceView: AdviceView
    /**
     * Created lazily inside the activity rather than through ViewModelProvider, so a new instance
     * with a new repository and HttpClient comes with every activity instance.
     */
    val viewModel: VerificationViewModel by lazy {
        val repository = AuthRepository(HttpClient(Android, HttpClientSetup))
        NetworkMonitor()
        VerificationViewModel(repository)
    }

    /**
     * Assigned only by the CameraViewModel observer in onCreate; until then startCamera and
     * setupImageAnalysis do nothing.
     */
    internal var cameraProvider: ProcessCameraProvider? = null
    /**
     * The use cases are kept in fields so the next startCamera or setupImageAnalysis can unbind
     * the ones from the previous pass.
     */
    internal var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null
    internal var imageCapture: ImageCapture? = null
    private var faceAnalyzer: Analyzer? = null

    /**
     * Set by takePicture and cleared only by handleLoading; while true, further takePicture
     * callbacks return at once.
     */
    private var isTakePhoto = false
    /**
     * Read by handleSuccess; nothing in this class assigns it.
     */
    var capturedBitmap: Bitmap? = null

    /**
     * On grant the camera is rebuilt; on refusal the activity ends with result code 102, the same
     * code the exit button uses.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> = registerPermissionLauncher { granted ->
        if (granted) startCamera()
        else {
            setResult(102, Intent())
            finish()
        }
    }

    companion object {

        var resultActionCode = 0
    }

    /**
     * setContentView has to run before the findViewById calls, and handleLoading only after every
     * view field is bound, because it touches the loading, advice and face views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        blackenSystemBars()
        setContentView(R.layout.myid_face_detection)
        runSafely(MaxBrightnessAction(this))
        hideKeyboard()
        initSentry()
        faceLayout = findViewById(R.id.myidFaceLayout)!!
        facePreview = findViewById(R.id.myidFacePreview)!!
        faceGraphic = findViewById(R.id.myidFaceGraphic)!!
        faceMessage = findViewById(R.id.myidFaceMessage)!!
        faceDelay = findViewById(R.id.myidFaceDelay)!!
        loadingView = findViewById(R.id.myidLoadingView)!!
        adviceView = findViewById(R.id.myidAdviceView)!!
        (facePreview.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Ellipse shape gives the preview a 3:4 box and any other shape a square; faceGraphic
            // gets the same ratio below so the overlay stays aligned with the preview.
            dimensionRatio = if (SdkSettings.cameraShape == MyIdCameraShape.ELLIPSE) "3:4" else "1:1"
        }
        (faceGraphic.layoutParams as ConstraintLayout.LayoutParams).apply {
            dimensionRatio = if (SdkSettings.cameraShape == MyIdCameraShape.ELLIPSE) "3:4" else "1:1"
        }
        // The screen always opens on the camera layout, with the loading message reset to the
        // sending-photo text.
        handleLoading()
        findViewById<ImageView>(R.id.myidOrgLogo)!!.setImageResource(
            SdkSettings.organizationDetails.logo ?: R.drawable.myid_logo
        )
        faceGraphic.setCameraListener(this)
        findViewById<ImageButton>(R.id.myidButtonBack)!!
            .setDebouncedClickListener { this.finish() }
        adviceView.callLayout.setDebouncedClickListener {
            runSafely(DialPhoneAction(organizationPhone, this))
        }
        // Returns to the camera layout and asks for permission again; a grant runs startCamera,
        // which builds a fresh analyzer to replace the one released by takePicture.
        adviceView.buttonTryAgain.setDebouncedClickListener {
            handleLoading()
            permissionLauncher.launch(PermissionConstants.CAMERA_PERMISSIONS)
        }
        adviceView.buttonExit.setDebouncedClickListener {
            setResult(102, Intent())
            finish()
        }

        // All four identity fields are cleared first, so at most one of sdkHash, passportData or
        // pinfl is set by the checks below; with entry type FACE they all stay null and
        // dateOfBirth stays empty.
        with(viewModel) {
            pinfl = null
            passportData = null
            dateOfBirth = ""
            sdkHash = null
            // Unless the entry type is FACE, the caller's data must be either a valid sdkHash, or a
            // valid, old-enough birth date plus passportData
            // that is a passport or a personal number; any other input posts error 103.
            if (SdkSettings.entryType != MyIdEntryType.FACE) {
                when {
                    // A valid sdkHash wins even when a valid birth date and passport value are
                    // also supplied.
                    PassportValidator.isSdkHashValid(SdkSettings.sdkHash) -> sdkHash = SdkSettings.sdkHash

                    // The ISO conversion is checked for emptiness as well, so a date that passes
                    // the other checks but cannot be converted falls through to the error branch.
                    DateValidator.isValidDate(SdkSettings.dateOfBirth) &&
                            DateValidator.isOldEnough(SdkSettings.dateOfBirth) &&
                            DateValidator.toIsoDate(SdkSettings.dateOfBirth)
                                .isNotEmpty() -> {
                        dateOfBirth = DateValidator.toIsoDate(SdkSettings.dateOfBirth)
                        when {
                            // The passport pattern is tested before the personal-number rule, so a
                            // value that matches both is stored as passportData.
                            PassportValidator.matchesPassportPattern(SdkSettings.passportData) ->
                                passportData = SdkSettings.passportData

                            PassportValidator.isValidPersonalNumber(SdkSettings.passportData) ->
                                pinfl = SdkSettings.passportData

                            else -> {
                                val exception = when (SdkSettings.locale.language) {
                                    "en" -> "MyID internal error. Call the number 55 5550100"
                                    "ru" -> "Внутренняя ошибка. Обратитесь по номеру 55 5550100"
                                    else -> "MyID ichki xatolik. 55 5550100 raqam orqali bog'laning"
                                }.let {
                                    MyIdException(it, 103)
                                }
                                // The failure reaches the result collector, which calls
                                // handleFailure; code 103 is not in the advice list, so the
                                // activity finishes with result code 103 and
                                // SdkSettings.lastException set.
                                this.resultState.value = Resource.Failure(exception)
                            }
                        }
                    }

                    else -> {
                        val exception = when (SdkSettings.locale.language) {
                            "en" -> "MyID internal error. Call the number 55 5550100"
                            "ru" -> "Внутренняя ошибка. Обратитесь по номеру 55 5550100"
                            else -> "MyID ichki xatolik. 55 5550100 raqam orqali bog'laning"
                        }.let {
                            MyIdException(it, 103)
                        }
                        this.resultState.value = Resource.Failure(exception)
                    }
                }
            }
        }

        // The id is kept in private shared preferences so the same value is reused on later
        // launches; only the first launch generates and saves one.
        try {
            val sharedPrefs = getSharedPreferences("MYID_SHARED_PREFS", MODE_PRIVATE)
            DeviceIdStore.uniqueId = sharedPrefs.getString("MYID_UNIQUE_ID", null)
            if (DeviceIdStore.uniqueId == null) {
                DeviceIdStore.uniqueId = UUID.randomUUID().toString()
                sharedPrefs.edit().putString("MYID_UNIQUE_ID", DeviceIdStore.uniqueId).apply()
            }
        } catch (t: Throwable) {
            // If preferences cannot be read or written, a random id is used for this run only and
            // is not saved, so the next launch gets another one.
            DeviceIdStore.uniqueId = UUID.randomUUID().toString()
        }
        // Copied after the try block so the view model receives whichever id either path produced.
        viewModel.deviceId = DeviceIdStore.uniqueId

        launchRepeatedOnStarted {
            // collectLatest drops handling of an older result when a newer one arrives; a Loading
            // value is left alone, so the reset after a ban does not hide the ban screen.
            viewModel.result.collectLatest { resourceFlow ->
                resourceFlow.onSuccess { result ->
                    handleSuccess(result.data.body as ResponseData?)
                }.onFailure { failure ->
                    handleFailure(failure.exception)
                }
            }
        }
        launchRepeatedOnStarted {
            viewModel.message.collectLatest {
                loadingView.setMessage(it)
            }
        }
        launchRepeatedOnStarted {
            // A positive ttl without banned means the countdown is still running: the retry button
            // stays hidden and adviceThird shows the time left. Once the state reports banned, the
            // text changes to try-again-now and the retry button appears.
            viewModel.banStatus.collectLatest { status ->
                if (status.ttl > 0L && !status.banned) {
                    val duration = formatDuration(status.ttl)
                    adviceView.run {
                        buttonTryAgain.hide()
                        adviceThird.highlightSubstring(
                            getString(R.string.myid_msg_try_again_in_time, duration),
                            duration
                        )
                    }
                } else if (status.banned) {
                    adviceView.run {
                        adviceThird.text = getString(R.string.myid_msg_try_again_now)
                        buttonTryAgain.show()
                    }
                    // Resetting the ban state keeps this branch from running again for the same
                    // state.
                    viewModel.banCountdown.state.value = BanState()
                }
            }
        }
        // The provider comes from a CameraViewModel held by ViewModelProvider; each emitted
        // provider is stored and the camera is rebuilt. If cameraProviderData returns null, no
        // observer is attached and the camera is never bound.
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )[CameraViewModel::class.java]
            .cameraProviderData()?.observe(this) { provider ->
                cameraProvider = provider
                startCamera()
            }
    }

    override fun onResume() {
        super.onResume()
        // Permission is requested on every resume; a grant runs startCamera, which creates the
        // analyzer again after onPause released it.
        permissionLauncher.launch(PermissionConstants.CAMERA_PERMISSIONS)
    }

    override fun onPause() {
        super.onPause()
        // Stops frame analysis while the activity is not in the foreground; onResume restores it
        // through the permission callback.
        faceAnalyzer?.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        faceAnalyzer?.release()
    }

    /**
     * Rebuilds preview, analysis and capture in that order, each bound to this activity's
     * lifecycle with its own bindToLifecycle call. Calling it again replaces all three use cases,
     * which is how retry and resume restart detection.
     */
    fun startCamera() {
        cameraProvider?.apply {
            // Clears every use case bound to this provider before new ones are built.
            unbindAll()
            preview?.let { unbind(it) }
            preview = Preview.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .build()
                .also {
                    // Connects the new Preview to the on-screen PreviewView.
                    it.setSurfaceProvider(facePreview.surfaceProvider)
                }
            runSafely {
                cameraProvider?.bindToLifecycle(this@MyIdFaceDetection, cameraSelector, preview)
            }
            setupImageAnalysis()
            imageCapture?.let {
                unbind(it)
            }
            // Capture favors quality over latency with full JPEG quality, at a target resolution
            // taken from ImageUtils.previewSizeFor for this activity.
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setTargetResolution(ImageUtils.previewSizeFor(this@MyIdFaceDetection))
                .setJpegQuality(100)
                .build()
            runSafely {
                cameraProvider?.bindToLifecycle(this@MyIdFaceDetection, cameraSelector, imageCapture)
            }
        }
    }

    /**
     * Replaces the analyzer and the analysis use case; the previous analyzer is released before a
     * new one is created, so two analyzers never hold the overlay at once.
     */
    private fun setupImageAnalysis() {
        cameraProvider?.apply {
            imageAnalysis?.let { unbind(it) }
            faceAnalyzer?.release()
            // If the FaceAnalyzer constructor throws, the method leaves the apply block, so no
            // analysis use case is bound on this pass; preview and capture are still bound by
            // startCamera.
            faceAnalyzer = runCatching {
                FaceAnalyzer(this@MyIdFaceDetection, this@MyIdFaceDetection.faceGraphic)
            }.getOrNull() ?: return@apply
            imageAnalysis = ImageAnalysis.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .build()
                .also {
                    // Frames are analyzed on the main thread, the same thread that updates
                    // faceGraphic and handles the DetectionCallback calls.
                    it.setAnalyzer(ContextCompat.getMainExecutor(this@MyIdFaceDetection)) { imageProxy ->
                        try {
                            faceAnalyzer?.analyze(imageProxy)
                        } catch (e: MlKitException) {
                            // Only MlKitException is caught and printed; any other exception from
                            // analyze is not handled here.
                            e.printStackTrace()
                        }
                    }
                }
            runSafely {
                cameraProvider?.bindToLifecycle(this@MyIdFaceDetection, cameraSelector, imageAnalysis)
            }
        }
    }

    /**
     * The guard keeps repeated detection callbacks from starting several captures; releasing the
     * analyzer stops further frames from driving the overlay while the photo is taken.
     */
    override fun takePicture() {
        if (isTakePhoto) return
        isTakePhoto = true
        faceAnalyzer?.release()
        faceGraphic.stopAnimation()
        faceLayout.hide()
        adviceView.hide()
        loadingView.show()
        // The result is delivered on the main executor to an ImageCaptureCallback that receives
        // this activity.
        imageCapture?.takePicture(
            ContextCompat.getMainExecutor(this),
            ImageCaptureCallback(this)
        )
    }

    // Returns from the loading or advice screen back to the camera
    fun handleLoading() {
        // Clearing the flag lets the next detection trigger a new capture.
        isTakePhoto = false
        viewModel.messageId.value = R.string.myid_msg_sending_photo
        loadingView.hide()
        adviceView.hide()
        faceLayout.show()
    }

    fun handleSuccess(result: ResponseData?) {
        // The photo is returned only when the settings ask for it; otherwise the result carries
        // just the code and comparison.
        val withPhotoBitmap = if (SdkSettings.withPhoto) capturedBitmap else null
        val fullResult = MyIdResult(withPhotoBitmap, result?.code, result?.comparison)
        SdkSettings.lastResult = fullResult
        // Result code 100 marks success; the data itself travels through SdkSettings.lastResult,
        // not through the Intent.
        setResult(100, Intent())
        finish()
    }

    /**
     * Error path: the exception is stored in SdkSettings.lastException and the activity ends with
     * result code 103 and an empty Intent.
     */
    fun finishWithError(exception: MyIdException) {
        SdkSettings.lastException = exception
        setResult(103, Intent())
        finish()
    }

    /**
     * Code 122 is handled first whatever externalId holds; other codes show advice only when
     * externalId is empty and the code is in the list, and every remaining case finishes with an
     * error.
     */
    internal fun handleFailure(exception: MyIdException) {
        if (exception.code == 122) {
            // The message carries the remaining ban time
            val ttl = exception.message?.toLongOrNull() ?: 0L
            if (ttl > 0L) {
                val duration = formatDuration(ttl)
                faceLayout.hide()
                loadingView.hide()
                adviceView.run {
                    adviceGuide.hide()
                    adviceSecond.hide()
                    buttonTryAgain.hide()
                    // On the ban screen only the exit button is shown; retry appears later through
                    // the banStatus collector.
                    buttonExit.show()
                    adviceImage.setImageResource(R.drawable.myid_icon_access_limited)
                    adviceTitle.text =
                        getString(R.string.myid_title_ban_user).uppercase()
                    adviceFirst.setText(R.string.myid_msg_guide_ban_user)
                    adviceFirst.setDrawables(start = R.drawable.myid_icon_ban_first)
                    adviceFirst.show()
                    adviceThird.setDrawables(start = R.drawable.myid_icon_ban_second)
                    adviceThird.highlightSubstring(
                        getString(R.string.myid_msg_try_again_in_time, duration),
                        duration
                    )
                    adviceThird.show()
                    // The countdown feeds banStatus, whose collector rewrites adviceThird as the
                    // time runs down and shows the retry button once the state reports banned.
                    viewModel.banCountdown.startCountdown(ttl)
                    callMessage.highlightSubstring(
                        getString(R.string.myid_msg_call_center, organizationPhone),
                        organizationPhone
                    )
                    show()
                }
            } else {
                finishWithError(exception)
            }
            // The stored failure is replaced with Loading, which the result collector ignores, so
            // the same 122 failure is not handled a second time.
            viewModel.resultState.value = Resource.ResourceLoading
        } else if (SdkSettings.externalId.isEmpty()) {
            val code = exception.code
            // These are the codes with a retry screen; for example, 22 shows the multiple-faces
            // advice, while 103 from the input checks goes to finishWithError.
            if (code != null && (code == 3 || code == 14 || code == 20 || code == 21 || code == 22 ||
                        code == 24 || code == 26 || code == 28 || code == 27)
            ) {
                showAdvice(code)
            } else {
                finishWithError(exception)
            }
        } else {
            finishWithError(exception)
        }
    }

    /**
     * Shows the retry screen for one failure code: exit is hidden and try-again is shown, and that
     * button goes back to the camera and requests permission again.
     */
    private fun showAdvice(code: Int) {
        faceLayout.hide()
        loadingView.hide()
        adviceView.run {
            buttonExit.hide()
            buttonTryAgain.show()
            adviceGuide.show()
            adviceImage.setImageResource(R.drawable.myid_icon_error)
            val message = when {
                // Codes 21 and 28 share the face-not-detected content.
                code == 21 || code == 28 -> {
                    AdviceContent(
                        title = getString(R.string.myid_msg_face_not_detected),
                        first = getString(R.string.myid_msg_guide_head_rotation),
                        third = getString(R.string.myid_msg_guide_liveness_third),
                        firstIcon = R.drawable.myid_icon_not_face,
                        thirdIcon = R.drawable.myid_icon_advice_third
                    )
                }

                code == 22 -> {
                    AdviceContent(
                        title = getString(R.string.myid_msg_multiple_faces_detected),
                        first = getString(R.string.myid_msg_guide_multiple_faces),
                        firstIcon = R.drawable.myid_icon_multiple_faces
                    )
                }

                code == 24 -> {
                    AdviceContent(
                        title = getString(R.string.myid_msg_sunglasses_detected),
                        first = getString(R.string.myid_msg_guide_sunglasses),
                        firstIcon = R.drawable.myid_icon_sunglasses
                    )
                }

                code == 26 -> {
                    AdviceContent(
                        title = getString(R.string.myid_msg_eyes_not_detected),
                        first = getString(R.string.myid_msg_guide_eyes_not_detected),
                        third = getString(R.string.myid_msg_guide_liveness_third),
                        firstIcon = R.drawable.myid_icon_eyes_opened,
                        thirdIcon = R.drawable.myid_icon_advice_third
                    )
                }

                code == 27 -> {
                    AdviceContent(
                        title = getString(R.string.myid_msg_head_rotation_detected),
                        first = getString(R.string.myid_msg_guide_head_rotation),
                        firstIcon = R.drawable.myid_icon_not_face
                    )
                }

                else -> {
                    // Covers codes 3, 14 and 20 from the handleFailure list; only 20 gets the blur
                    // title, and the others get the liveness title with all three guide lines.
                    AdviceContent(
                        title = if (code == 20) getString(R.string.myid_title_blur_detected)
                        else getString(R.string.myid_title_liveness_not_detected),
                        first = getString(R.string.myid_msg_guide_liveness_first),
                        second = getString(R.string.myid_msg_guide_liveness_second),
                        third = getString(R.string.myid_msg_guide_liveness_third),
                        firstIcon = R.drawable.myid_icon_advice_first,
                        secondIcon = R.drawable.myid_icon_advice_second,
                        thirdIcon = R.drawable.myid_icon_advice_third
                    )
                }
            }
            // Each guide line is shown only when its text is non-empty; for example, code 22 sets
            // only first, so second and third are hidden.
            adviceTitle.text = message.title
            adviceFirst.text = message.first
            adviceFirst.setDrawables(start = message.firstIcon)
            adviceFirst.setVisibleIf(!message.first.isNullOrEmpty())
            adviceSecond.text = message.second
            adviceSecond.setDrawables(start = message.secondIcon)
            adviceSecond.setVisibleIf(!message.second.isNullOrEmpty())
            adviceThird.text = message.third
            adviceThird.setDrawables(start = message.thirdIcon)
            adviceThird.setVisibleIf(!message.third.isNullOrEmpty())
            callMessage.highlightSubstring(
                getString(R.string.myid_msg_call_center, organizationPhone),
                organizationPhone
            )
            show()
        }
    }

    /**
     * A delay above zero shows the number beside the message; zero or a negative value hides that
     * view, although its text is still set.
     */
    override fun showMessage(message: String, delay: Int) {
        faceMessage.text = message
        faceDelay.run {
            setVisibleIf(delay > 0)
            text = delay.toString()
        }
    }

    /**
     * Required by DetectionCallback; this screen does nothing when it is called.
     */
    override fun moveCamera() {}
}
