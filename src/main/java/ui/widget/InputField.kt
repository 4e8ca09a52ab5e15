/*
 * Builds a form input in code: a title label, a horizontal box with the edit text and an optional
 * trailing icon button, and a helper line below. The child views are lazy properties, first
 * created when init adds them, so all their setup runs during construction. Focus changes in the
 * inner FocusEditText restyle the title and the box's stroke through createStrokeColors and
 * createBackground. Callers then choose a mode with setDateInput or setMaskedInput, each of which
 * attaches a MaskTextWatcher that passes its masked flag and formatted value to the caller's
 * callback.
 */
package ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import app.input.LayoutParamsFactory
import app.ui.createRegularTextView
import app.ui.createRoundedBackground
import app.ui.dpToPx
import app.ui.hide
import app.ui.loadScaleStateListAnimator
import app.ui.setDebouncedClickListener
import app.ui.setFont
import app.ui.setVisibleIf
import app.ui.show
import mask.MaskInputFilter
import mask.MaskTextWatcher
import affinity.AffinityCalculationStrategy
import uz.myid.android.sdk.R

class InputField(context: Context) : LinearLayout(context) {

    /**
     * Shows the R.string.myid_hint_date_of_birth string until setTitleHint replaces it.
     */
    private val tvTitle by lazy {
        context.createRegularTextView().apply {
            layoutParams = LayoutParamsFactory.createLinearParams(context,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT)
            // The colour list's fallback entry applies while the label itself is neither focused
            // nor hovered, so it starts in hint grey; FocusEditText swaps the list on focus.
            setTextColor(createStrokeColors(false))
            text = context.getString(R.string.myid_hint_date_of_birth)
            textSize = 14f
        }
    }

    /**
     * Width 0 with weight 1 gives the edit text all the width in inputLayout left over by the
     * trailing button.
     */
    private val inputView by lazy {
        FocusEditText(context).apply {
            layoutParams = LayoutParamsFactory.createLinearParams(context,
                width = 0,
                height = LayoutParams.WRAP_CONTENT,
                weight = 1f)
            // With no background of its own, the rounded stroke on inputLayout is the only frame.
            background = null
            setFont(R.font.myid_regular)
            includeFontPadding = false
            // importantForAutofill exists only from API 26, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            }
            // The letter-prefix masked mode keeps this caps-characters type; the digit modes
            // replace it.
            inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            // Capitals come from the keyboard flag above, not from a display transform.
            isAllCaps = false
            textSize = 16f
            setTextColor(AppColors.textPrimary)
            setHintTextColor(AppColors.hintGrey)
            setPadding(context.dpToPx(16), context.dpToPx(18), context.dpToPx(16), context.dpToPx(18))
        }
    }
    private val tvHelper by lazy {
        context.createRegularTextView().apply {
            layoutParams = LayoutParamsFactory.createLinearParams(context,
                width = LayoutParams.WRAP_CONTENT,
                height = LayoutParams.WRAP_CONTENT,
                marginStart = 8,
                marginTop = 8)
            setTextColor(AppColors.hintGrey)
            textSize = 13f
            // Hidden until setHelper is called with isVisible true.
            hide()
        }
    }
    private val inputLayout by lazy {
        LinearLayout(context).apply {
            layoutParams = LayoutParamsFactory.createLinearParams(context,
                width = LayoutParams.MATCH_PARENT,
                height = LayoutParams.WRAP_CONTENT,
                marginTop = 8)
            orientation = HORIZONTAL
            // Starts with the unfocused 1dp stroke; FocusEditText builds a new drawable on each
            // focus change.
            background = createBackground(this@InputField,false)
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    private val trailingBtn by lazy {
        ImageButton(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT).apply {
                setMargins(
                    context.dpToPx(0),
                    context.dpToPx(0),
                    context.dpToPx(0),
                    context.dpToPx(0))
            }
            background = null
            stateListAnimator = context.loadScaleStateListAnimator()
            setImageResource(R.drawable.myid_icon_scanner)
            setColorFilter(AppColors.textPrimary)
            // Hidden until setTrailingAction shows it.
            hide()
        }
    }

    init {
        orientation = VERTICAL

        removeAllViews()
        // The addView order is the on-screen order: edit text then button in the box, and title,
        // box, helper stacked vertically.
        inputLayout.addView(inputView)
        inputLayout.addView(trailingBtn)

        addView(tvTitle)
        addView(inputLayout)
        addView(tvHelper)
    }

    fun setTrailingAction(onAction: (() -> Unit)) {
        trailingBtn.show()
        // Taps go through the debounced listener, so rapid repeats do not all reach onAction.
        trailingBtn.setDebouncedClickListener { onAction() }
    }

    fun setTitleHint(title: String, hint: String) {
        tvTitle.text = title
        inputView.hint = hint
    }

    fun setText(text: String) {
        // Going through setText notifies any watcher already added by setDateInput or
        // setMaskedInput, so it sees the new value.
        inputView.setText(Editable.Factory.getInstance().newEditable(text))
    }

    fun setHelper(text: String, isVisible: Boolean) {
        tvHelper.setVisibleIf(isVisible)
        tvHelper.text = text
    }

    /**
     * The mask takes two, two and four digits with fixed dots between them, so typing 01021990
     * shows as 01.02.1990.
     */
    fun setDateInput(onAction: ((Boolean, String) -> Unit)) {
        val dateWatcher = MaskTextWatcher(
            "[00]{.}[00]{.}[0000]",
            listOf(),
            listOf(),
            AffinityCalculationStrategy.WHOLE_STRING,
            true,
            false,
            inputView,
            null,
            object : MaskTextWatcher.ValueListener {
                override fun onValueChanged(
                    masked: Boolean,
                    extractedValue: String,
                    formattedValue: String,
                ) {
                    onAction(masked, formattedValue)
                }
            },
            false,
        )
        // Text watchers stack with each call, but onFocusChangeListener is replaced, so only the
        // last mode set gets focus events; FocusEditText's restyling still runs because it
        // overrides onFocusChanged.
        inputView.addTextChangedListener(dateWatcher)
        inputView.onFocusChangeListener = dateWatcher
        inputView.inputType = InputType.TYPE_CLASS_NUMBER
        // Accepts only digits and the dot separators.
        inputView.keyListener = DigitsKeyListener.getInstance("0123456789.")
    }

    fun setMaskedInput(isPnFormat: Boolean, onAction: ((Boolean, String) -> Unit)) {
        // PN format takes fourteen digits (3+3+3+3+2); otherwise the mask is two letters followed
        // by seven digits.
        val mask = if (isPnFormat) "[000][000][000][000][00]" else "[AA][0000000]"
        // In letter mode the fourteen-digit mask goes in the watcher's second mask list, so
        // digit-only input is also matched.
        val pnMask = if (!isPnFormat) listOf("[000][000][000][000][00]") else listOf()
        val pnWatcher = MaskTextWatcher(
            mask,
            pnMask,
            listOf(),
            AffinityCalculationStrategy.WHOLE_STRING,
            true,
            false,
            inputView,
            null,
            object : MaskTextWatcher.ValueListener {
                override fun onValueChanged(
                    masked: Boolean,
                    extractedValue: String,
                    formattedValue: String,
                ) {
                    onAction(masked, formattedValue)
                }
            },
            false,
        )
        inputView.addTextChangedListener(pnWatcher)
        inputView.onFocusChangeListener = pnWatcher
        // Digit mode limits keys to 0-9; letter mode keeps the caps-characters type, adds
        // MaskInputFilter and asks the keyboard for ASCII.
        if (isPnFormat) {
            inputView.inputType = InputType.TYPE_CLASS_NUMBER
            inputView.keyListener = DigitsKeyListener.getInstance("0123456789")
        } else {
            // Assigning the array replaces any filters set before.
            inputView.filters = arrayOf(MaskInputFilter())
            inputView.imeOptions = EditorInfo.IME_FLAG_FORCE_ASCII
        }

    }

    /**
     * States are matched in order and the empty set matches anything, so only the fallback depends
     * on isActive: false gives green when focused or hovered and grey otherwise, true gives green
     * in every state.
     */
    fun createStrokeColors(isActive: Boolean): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_hovered),
            intArrayOf()
        )
        val colors = intArrayOf(AppColors.accentGreen, AppColors.accentGreen, if (isActive) AppColors.accentGreen else AppColors.hintGrey)
        return ColorStateList(states, colors)
    }

    /**
     * Inner class so it can reach the outer field's views.
     */
    inner class FocusEditText(context: Context) : AppCompatEditText(context) {
        override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
            // Focused gives a green title in the medium font and a 2dp stroke; losing focus
            // restores the grey title, regular font and 1dp stroke.
            tvTitle.setTextColor(createStrokeColors(focused))
            tvTitle.setFont(if (focused) R.font.myid_medium else R.font.myid_regular)
            inputLayout.background = createBackground(this@InputField, focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect)
        }
    }

    /**
     * Companion functions have no outer instance, so createBackground takes the field explicitly;
     * the lazy inputLayout passes this@InputField.
     */
    companion object {
        /**
         * The stroke is 2dp when focused and 1dp otherwise, with colours from createStrokeColors.
         * The context is read through the field.
         */
        private fun createBackground(field: InputField, focused: Boolean): GradientDrawable {
            return field.context.createRoundedBackground(8).apply {
                setStroke(field.context.dpToPx(if (focused) 2 else 1),
                    field.createStrokeColors(focused)
                )
            }
        }
    }

}
