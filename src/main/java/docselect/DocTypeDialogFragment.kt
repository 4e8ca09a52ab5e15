/*
 * Shows a rounded dialog that asks the user to choose an ID card or a passport, and reports the
 * choice through listener. onCreateView builds the whole layout in code: a bold title, the ID card
 * row, a thin divider, then the passport row. The two rows are lazy fields that are first created
 * inside onCreateView, so onViewCreated attaches its click handlers to the same views that were
 * added. A click calls the listener if one is set, then closes the dialog.
 */
package docselect

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import ui.widget.AppColors
import app.input.LayoutParamsFactory
import app.ui.createRegularTextView
import app.ui.createRoundedBackground
import app.ui.dpToPx
import app.ui.setDebouncedClickListener
import app.ui.setFont
import app.ui.setSelectableBackground
import uz.myid.android.sdk.R

internal class DocTypeDialogFragment() : DialogFragment() {

    /**
     * Not kept in arguments or saved state, so after the fragment is recreated it stays null until
     * set again, and a click then only closes the dialog.
     */
    var listener: DocTypeListener? = null

    interface DocTypeListener {
        fun onIdCardSelected()
        fun onPassportSelected()
    }

    /**
     * requireContext throws when the fragment is detached, so the first access must come while the
     * fragment is attached, as it does in onCreateView.
     */
    private val idCardView by lazy {
        val context = requireContext()
        context.createRegularTextView().apply {
            layoutParams = LayoutParamsFactory.createLinearParams(context, MATCH_PARENT, WRAP_CONTENT)
            gravity = Gravity.CENTER_VERTICAL
            setSelectableBackground()
            setPadding(context.dpToPx(20), context.dpToPx(16), context.dpToPx(20), context.dpToPx(16))
            setText(R.string.myid_id_card)
        }
    }

    private val passportView by lazy {
        val context = requireContext()
        context.createRegularTextView().apply {
            layoutParams = LayoutParamsFactory.createLinearParams(context, MATCH_PARENT, WRAP_CONTENT)
            gravity = Gravity.CENTER_VERTICAL
            setSelectableBackground()
            setPadding(context.dpToPx(20), context.dpToPx(16), context.dpToPx(20), context.dpToPx(16))
            setText(R.string.myid_passport)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        return LinearLayout(context).apply {
            layoutParams = LayoutParamsFactory.createFrameParams(context, MATCH_PARENT, WRAP_CONTENT)
            background = context.createRoundedBackground(12)
            orientation = LinearLayout.VERTICAL
            setPadding(0, 0, 0, context.dpToPx(12))

            val divider = View(context).apply {
                setBackgroundColor(AppColors.lightGrey)
                layoutParams = LayoutParamsFactory.createLinearParams(
                    context,
                    MATCH_PARENT,
                    1,
                    marginStart = 20,
                    marginEnd = 20
                )
            }
            removeAllViews()

            addView(context.createRegularTextView().apply {
                layoutParams = LayoutParamsFactory.createLinearParams(context, MATCH_PARENT, WRAP_CONTENT)
                setFont(R.font.myid_bold)
                gravity = Gravity.CENTER_VERTICAL
                // One 20dp value is converted once and used for all four sides of the title.
                context.dpToPx(20).let {
                    setPadding(it, it, it, it)
                }

                setText(R.string.myid_title_select_doc_type)
                // Through setTextSize(float), this value is in sp.
                textSize = 18f
            })

            addView(idCardView)
            addView(divider)
            addView(passportView)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Makes the window background transparent, so only the rounded background of the layout
        // shows at the corners.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        idCardView.setDebouncedClickListener {
            // The listener is called before dismissal, so it gets the choice while the dialog is
            // still attached.
            listener?.onIdCardSelected()
            // Unlike dismiss, this does not throw when called after the state has been saved.
            dismissAllowingStateLoss()
        }

        passportView.setDebouncedClickListener {
            listener?.onPassportSelected()
            dismissAllowingStateLoss()
        }
    }
}
