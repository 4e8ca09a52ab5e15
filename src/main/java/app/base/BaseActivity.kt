/*
 * Base activity that passes the base context to LocaleManager's instance, if any, before attaching
 * it.
 */
package app.base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import locale.LocaleManager

open class BaseActivity : AppCompatActivity() {
    override fun attachBaseContext(base: Context) {
        LocaleManager.instance?.applyLocale(base)
        super.attachBaseContext(base)
    }
}
