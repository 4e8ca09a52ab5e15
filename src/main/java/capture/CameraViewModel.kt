package capture

import android.app.Application
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.ui.runSafely

class CameraViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Lazy, so the provider is requested once per view model, on first use, and is kept across
     * configuration changes.
     */
    private val providerData: MutableLiveData<ProcessCameraProvider> by lazy {
        MutableLiveData<ProcessCameraProvider>().also { data ->
            // Without a usable camera setup (as under Robolectric) getInstance or get() throws:
            // nothing is posted and the screen stays open without a preview.
            runSafely {
                val future = ProcessCameraProvider.getInstance(application)
                future.addListener(
                    { runSafely { data.postValue(future.get()) } },
                    ContextCompat.getMainExecutor(application),
                )
            }
        }
    }

    /**
     * The LiveData holds no value until the provider is ready.
     */
    fun cameraProviderData(): LiveData<ProcessCameraProvider>? = providerData
}
