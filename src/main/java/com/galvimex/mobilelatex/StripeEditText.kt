/*
 * A text editor view that paints alternating background stripes per logical line and a
 * right-aligned line-number gutter before the normal text draw. It also rewrites whole selected
 * lines for Tab indent, Shift+Tab outdent and Ctrl+/ `%` comment toggling, and forwards Ctrl+Z and
 * Ctrl+Y to a callback. Syntax highlighting is regex-based and covers the viewport plus 15 lines
 * on each side. It is launched as a debounced `highlightJob` on a main-thread scope: matching runs
 * on `Dispatchers.Default`, and spans are set back on the main thread only while that job stays
 * active. `lineStartOffsets` must hold sorted logical-line start offsets, because drawing
 * binary-searches it to number the first visible line.
 */
package com.galvimex.mobilelatex

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spanned
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText
import app.editor.ColorSpan
import app.editor.PendingSpan
import app.editor.StripeTextWatcher
import app.editor.SyntaxPatterns
import app.editor.TextStyleSpan
import java.util.Collections
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

class StripeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyle) {

    /**
     * Pixel x where the right-aligned numbers end. It is zero while line numbers are off, and is
     * only reassigned when the left padding actually changes.
     */
    private var gutterWidth = 0

    companion object {
        private const val gutterPadding = 8
        /**
         * Static way to run the private suspend highlighter; it must be called from a coroutine
         * and does nothing unless `highlightJob` is active.
         */
        @JvmStatic suspend fun highlightSpans(editText: StripeEditText) = editText.applySyntaxHighlighting()
    }

    private val evenStripePaint = Paint().apply {
        color = context.getColor(R.color.editor_stripe_even)
    }
    private val oddStripePaint = Paint().apply {
        color = context.getColor(R.color.editor_stripe_odd)    
    }
    private val lineNumberPaint = Paint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.RIGHT
        color = context.getColor(R.color.text_hint)
        // Sized once from the text size at construction, so later text size changes do not rescale
        // the numbers.
        textSize = this@StripeEditText.textSize * 0.85f
    }

    var stripesEnabled: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    var lineNumbersEnabled: Boolean = true
        set(value) {
            field = value
            updateLineNumberGutter()
            invalidate()
        }

    private val lineBounds = Rect()
    @JvmField val coroutineScope: CoroutineScope
    /**
     * Must stay sorted ascending for `Collections.binarySearch`; its size plus one also sets how
     * many digits the gutter is sized for.
     */
    @JvmField val lineStartOffsets = ArrayList<Int>()
    /**
     * Maps a zero-based logical line index to its one-based label; an entry never changes, so
     * cached strings stay valid after edits.
     */
    @JvmField val lineNumberCache = mutableMapOf<Int, String>()
    /**
     * Set true only around the multi-line replacements made by comment toggling and Tab indenting;
     * the single four-space Tab insert leaves it false.
     */
    @JvmField var updatingText: Boolean = false
    private var syntaxHighlightingOn = false

    /**
     * Truncates toward zero, e.g. 8 dp at density 2.75 gives 22 px.
     */
    private fun dpToPx(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    fun updateLineNumberGutter() {
        if (!lineNumbersEnabled) {
            if (gutterWidth != 0) {
                gutterWidth = 0
                // Falls back to plain padding so text does not start flush against the edge.
                setPadding(dpToPx(gutterPadding), paddingTop, paddingRight, paddingBottom)
            }
            return
        }
        // Shadows the field. Digits come from the line count, e.g. 99 offsets give 100, so three
        // digits and the width of "999" plus one padding.
        val gutterWidth = (dpToPx(gutterPadding) + lineNumberPaint.measureText("9".repeat((lineStartOffsets.size + 1).toString().length))).toInt()
        val desiredPadding = dpToPx(gutterPadding) + gutterWidth
        // Padding and field change only on a real difference, so typing within the same digit
        // count does not re-pad the view.
        if (paddingLeft != desiredPadding) {
            this.gutterWidth = gutterWidth
            setPadding(desiredPadding, paddingTop, paddingRight, paddingBottom)
        }
    }

    init {
        coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

        addTextChangedListener(StripeTextWatcher(this@StripeEditText))

        // Deferred to the message queue so the gutter is sized after construction has finished and
        // the initial text exists.
        post {
            if (text != null) {
                updateLineNumberGutter()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the running jobs end; the scope stays usable for when the view is attached again.
        coroutineScope.coroutineContext.cancelChildren()
    }

    override fun onDraw(canvas: Canvas) {
        val localLayout = layout ?: return
        val currentText: CharSequence = text ?: return
        val scrollY = scrollY
        val viewHeight = height
        // Visual (layout) lines bounding the viewport; wrapped lines count separately here.
        val firstLine = localLayout.getLineForVertical(scrollY)
        val lastLine = localLayout.getLineForVertical(scrollY + viewHeight)
        val bounds = lineBounds

        if (stripesEnabled) {
            val firstOffset = localLayout.getLineStart(firstLine)
            val lineIndex = if (lineStartOffsets.isEmpty()) {
                0
            } else {
                // A negative result is turned into its insertion point, e.g. -3 becomes 2; an
                // exact hit gives the index directly, e.g. offset 10 in [0,10,25] is 1.
                val idx = Collections.binarySearch(lineStartOffsets, firstOffset)
                if (idx < 0) -idx - 1 else idx
            }
            
            var persistentStripeIndex = lineIndex
            // -1 marks that no colour run has started yet.
            var lastPaintColor = -1
            var stripeTop = -1f

            for (line in firstLine..lastLine) {
                getLineBounds(line, bounds)
                val lineStartOffset = localLayout.getLineStart(line)
                // Only the first visual line or one after '\n' starts a logical line, so all
                // wrapped parts of a line share one stripe colour.
                val isNewStripeLine = line == 0 || 
                    (lineStartOffset > 0 && lineStartOffset <= currentText.length && currentText[lineStartOffset - 1] == '\n')
                
                // The first visible line is already numbered by the binary search, so it is not
                // counted again.
                if (isNewStripeLine && line != firstLine) persistentStripeIndex++

                val paint = if ((persistentStripeIndex % 2) == 0) evenStripePaint else oddStripePaint
                if (paint.color != lastPaintColor) {
                    if (lastPaintColor != -1) {
                        val paintToUse = if (lastPaintColor == evenStripePaint.color) evenStripePaint else oddStripePaint
                        canvas.drawRect(0f, stripeTop, width.toFloat(), bounds.top.toFloat(), paintToUse)
                    }
                    stripeTop = bounds.top.toFloat()
                    lastPaintColor = paint.color
                }
            }
            // Closes the final run at the bottom of the last visible line.
            if (lastPaintColor != -1) {
                getLineBounds(lastLine, bounds)
                val paintToUse = if (lastPaintColor == evenStripePaint.color) evenStripePaint else oddStripePaint
                canvas.drawRect(0f, stripeTop, width.toFloat(), bounds.bottom.toFloat(), paintToUse)
            }
        }

        if (lineNumbersEnabled) {
            val gutterEnd = gutterWidth.toFloat()
            val firstOffset = localLayout.getLineStart(firstLine)
            val lineIndex = if (lineStartOffsets.isEmpty()) {
                0
            } else {
                val idx = Collections.binarySearch(lineStartOffsets, firstOffset)
                if (idx < 0) -idx - 1 else idx
            }
            
            var persistentLogicalIndex = lineIndex

            for (line in firstLine..lastLine) {
                getLineBounds(line, bounds)
                val lineStartOffset = localLayout.getLineStart(line)
                // Same logical-line rule as the stripes, so a label lands only on the first visual
                // line of each logical line.
                val isNewLogicalLine = line == 0 || 
                    (lineStartOffset > 0 && lineStartOffset <= currentText.length && currentText[lineStartOffset - 1] == '\n')
                
                if (isNewLogicalLine && line != firstLine) persistentLogicalIndex++
                
                if (isNewLogicalLine) {
                    val numStr = lineNumberCache.getOrPut(persistentLogicalIndex) { (persistentLogicalIndex + 1).toString() }
                    // Baseline is the line bottom minus its descent; the paint is right-aligned,
                    // so numbers end at `gutterEnd` whatever their width.
                    canvas.drawText(numStr, gutterEnd, (bounds.bottom - localLayout.getLineDescent(line)).toFloat(), lineNumberPaint)
                }
            }
            val dividerX = gutterEnd + dpToPx(4).toFloat()
            // The canvas is in scrolled coordinates, so the divider spans `scrollY` to `scrollY`
            // plus height to cover just the viewport.
            canvas.drawLine(dividerX, scrollY.toFloat(), dividerX, (scrollY + height).toFloat(), lineNumberPaint)
        }
        // Drawn last so the text sits on top of the stripes and gutter.
        super.onDraw(canvas)
    }

    // Toggles line comment for selected lines
    private fun toggleLineComment() {
        val editable = text ?: return
        val start = selectionStart
        val end = selectionEnd
        if (start == -1 || end == -1) return
        val actualStart = if (start > end) end else start
        val actualEnd = if (start > end) start else end
        val str = editable.toString()
        // Expands to whole lines. With `actualStart` 0 the search start is -1 and finds nothing,
        // giving 0; in "ab\ncd" with a caret at 4 it finds 2, giving 3.
        val lineStart = str.lastIndexOf('\n', actualStart - 1) + 1
        var lineEnd = str.indexOf('\n', actualEnd)
        lineEnd = if (lineEnd == -1) str.length else lineEnd
        val selectedText = str.substring(lineStart, lineEnd)
        val lines = selectedText.split('\n')
        val first = lines.getOrNull(0)
        // The first line alone picks the mode: if it is commented every line is uncommented,
        // otherwise every line gets "% ", even ones already commented.
        val firstIsComment = first?.trimStart()?.startsWith("%") == true
        val newLines = lines.map { line ->
            if (!firstIsComment) {
                // Add comment
                "% $line"
            } else {
                // Remove comment
                Pattern.compile("^(\\s*)% ?").matcher(line).replaceFirst("$1")
            }
        }
        val result = newLines.joinToString("\n")
        updatingText = true
        editable.replace(lineStart, lineEnd, result)
        // Reselects the whole rewritten block so the shortcut can be repeated on it.
        setSelection(lineStart, lineStart + result.length)
        updatingText = false
    }

    /**
     * Receives true for Ctrl+Z and false for Ctrl+Y; the keys are consumed even when this is null.
     */
    var onUndoRedoRequest: ((Boolean) -> Unit)? = null

    // Tab and line comment handling
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Tab indentation
        if (keyCode == KeyEvent.KEYCODE_TAB) {
            val start = selectionStart
            val end = selectionEnd
            // With a non-empty selection, every touched line is indented by four spaces, or with
            // Shift loses exactly four leading spaces; lines with fewer are left as is.
            if (start != -1 && end != -1 && start != end) {
                val shift = event?.isShiftPressed == true
                // Returning true still consumes the key when there is no text.
                val editable = text ?: return true
                val actualStart = if (start > end) end else start
                val actualEnd = if (start > end) start else end
                val str = editable.toString()
                val lineStart = str.lastIndexOf('\n', actualStart - 1) + 1
                var lineEnd = str.indexOf('\n', actualEnd)
                lineEnd = if (lineEnd == -1) str.length else lineEnd
                val selectedText = str.substring(lineStart, lineEnd)
                val lines = selectedText.split('\n')
                val newLines = lines.map { line ->
                    when {
                        shift && line.startsWith("    ") -> line.substring(4)
                        !shift -> "    $line"
                        else -> line
                    }
                }
                val result = newLines.joinToString("\n")
                updatingText = true
                editable.replace(lineStart, lineEnd, result)
                setSelection(lineStart, lineStart + result.length)
                updatingText = false
                return true
            } else if (start != -1 && end != -1) {
                val editable = text ?: return true
                // With an empty selection the caret gets four spaces and the default Tab handling
                // is skipped.
                editable.replace(start, end, "    ")
                return true
            }
        }
        // Ctrl+/ toggles line comments, Ctrl+Y and Ctrl+Z go to the undo/redo handler
        if (event?.isCtrlPressed == true) {
            when (keyCode) {
                KeyEvent.KEYCODE_SLASH -> {
                    toggleLineComment()
                    return true
                }
                KeyEvent.KEYCODE_Z -> {
                    onUndoRedoRequest?.invoke(true)
                    return true
                }
                KeyEvent.KEYCODE_Y -> {
                    onUndoRedoRequest?.invoke(false)
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    // Handle Ctrl shortcuts before the input method receives them
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // Reacting only to ACTION_DOWN keeps the key-up of the same press from firing the action a
        // second time.
        if (event?.action == KeyEvent.ACTION_DOWN && event.isCtrlPressed) {
            when (keyCode) {
                KeyEvent.KEYCODE_SLASH -> {
                    toggleLineComment()
                    return true
                }
                KeyEvent.KEYCODE_Z -> {
                    onUndoRedoRequest?.invoke(true)
                    return true
                }
                KeyEvent.KEYCODE_Y -> {
                    onUndoRedoRequest?.invoke(false)
                    return true
                }
            }
        }
        return super.onKeyPreIme(keyCode, event)
    }

    @JvmField var highlightJob: Job? = null
    /**
     * True while spans are being swapped; a highlighting pass that starts meanwhile returns at
     * once instead of interleaving.
     */
    @JvmField var highlighting = false
    /**
     * Starts at -1 so the first scroll more than five lines past that point triggers a pass.
     */
    private var lastScrollLine = -1

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (syntaxHighlightingOn) {
            val layout = layout ?: return
            val currentLine = layout.getLineForVertical(scrollY)
            // Only a move of more than five visual lines from the last trigger counts, e.g. from
            // 10 to 16 but not to 15. Each trigger cancels the previous job, so fast scrolling
            // highlights once, 200 ms after it settles.
            if (Math.abs(currentLine - lastScrollLine) > 5) {
                lastScrollLine = currentLine
                highlightJob?.cancel()
                highlightJob = coroutineScope.launch {
                    delay(200L)
                    applySyntaxHighlighting()
                }
            }
        }
    }

    // Highlights the visible lines plus 15 lines around them; matching runs off the main thread
    private suspend fun applySyntaxHighlighting() {
        val editable = text ?: return
        val localLayout = layout
        if (localLayout == null || highlighting || editable.length == 0) return
        val scrollY = scrollY
        val viewHeight = height
        val firstVisibleLine = localLayout.getLineForVertical(scrollY).coerceAtLeast(0)
        val lastVisibleLine = localLayout.getLineForVertical(scrollY + viewHeight).coerceAtMost(localLayout.lineCount - 1)
        val firstLine = (firstVisibleLine - 15).coerceAtLeast(0)
        val lastLine = (lastVisibleLine + 15).coerceAtMost(localLayout.lineCount - 1)
        val rangeStart = localLayout.getLineStart(firstLine)
        val rangeEnd = localLayout.getLineEnd(lastLine)
        // A String snapshot lets the background matcher run without touching the live editable.
        val rangeText = editable.subSequence(rangeStart, rangeEnd).toString()
        val rules = SyntaxPatterns.SYNTAX_PATTERNS_LAZY.value
        // Colours are resolved on the main thread, in rule order, so `colors[index]` pairs with
        // each rule.
        val colors = rules.map { context.getColor(it.colorResId) }
        val pendingSpans = withContext(Dispatchers.Default) {
            val result = ArrayList<PendingSpan>()
            rules.forEachIndexed { index, rule ->
                val matcher = rule.pattern.matcher(rangeText)
                while (matcher.find()) {
                    // Match offsets are relative to the snapshot, so `rangeStart` is added to make
                    // them offsets in the editable.
                    result.add(PendingSpan(rangeStart + matcher.start(), rangeStart + matcher.end(), colors[index], rule.isBold, rule.isItalic))
                }
            }
            result
        }
        // Drops the result if the launching job was cancelled or replaced while matching, or if no
        // job is running, as when called through `highlightSpans` alone.
        if (highlightJob?.isActive != true) return
        try {
            highlighting = true
            // Spans returned for the window, including ones crossing its edges, are removed before
            // the new ones are set.
            editable.getSpans(rangeStart, rangeEnd, ColorSpan::class.java).forEach { editable.removeSpan(it) }
            editable.getSpans(rangeStart, rangeEnd, TextStyleSpan::class.java).forEach { editable.removeSpan(it) }
            for ((index, span) in pendingSpans.withIndex()) {
                // A cancel midway stops here and leaves the spans already set in place.
                if (highlightJob?.isActive != true) break
                editable.setSpan(ColorSpan(span.color), span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val style = when {
                    span.isBold && span.isItalic -> Typeface.BOLD_ITALIC
                    span.isBold -> Typeface.BOLD
                    span.isItalic -> Typeface.ITALIC
                    else -> -1
                }
                if (style != -1) {
                    editable.setSpan(TextStyleSpan(style), span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // Let other work run between batches of spans
                if (index % 100 == 0) {
                    // Fires on index 0 and then every 100 spans; a cancelled job throws from
                    // `yield`, and the finally block still clears the flag.
                    yield()
                }
            }
        } finally {
            // Always cleared, so a cancelled pass cannot block later ones.
            highlighting = false
        }
    }

    var syntaxHighlightingEnabled: Boolean
        get() = syntaxHighlightingOn
        set(value) {
            syntaxHighlightingOn = value
            // Enabling waits 500 ms before the first pass; disabling cancels any pending pass and
            // strips colour and style spans from the entire text, not just the window.
            if (value) {
                highlightJob?.cancel()
                highlightJob = coroutineScope.launch {
                    delay(500L)
                    applySyntaxHighlighting()
                }
            } else {
                highlightJob?.cancel()
                val editable = text ?: return
                highlighting = true
                editable.getSpans(0, editable.length, ColorSpan::class.java).forEach { editable.removeSpan(it) }
                editable.getSpans(0, editable.length, TextStyleSpan::class.java).forEach { editable.removeSpan(it) }
                highlighting = false
            }
        }
}
