/*
 * Builds and drives an interactive crossword grid. draw turns a Crossword into nested row layouts
 * of bordered cells, each with a number label and a one-letter EditText, and adds a bottom-sheet
 * list of horizontal then vertical questions. Touches, typing and the next/previous buttons all go
 * through shared selection state (selectedWord, lastSelectedCell, isVerticalWordsFirst), which
 * sets background colours, the question line, focus and scrolling. Each typed or hinted letter is
 * written into its Cell, then checkFinish asks the crossword to rebuild word values and reports a
 * correct fill through Listener. Views are found by tag, so the tags set in createCell must match
 * those that Cell and Word produce.
 */
package com.norsarix.crosswordgenerator.ui.views

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.StringRes

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.norsarix.crosswordgenerator.R
import com.norsarix.crosswordgenerator.data.db.models.Cell
import com.norsarix.crosswordgenerator.data.db.models.Crossword
import com.norsarix.crosswordgenerator.data.db.models.Word
import com.norsarix.crosswordgenerator.extensions.addRipple
import com.norsarix.crosswordgenerator.extensions.changeState
import com.norsarix.crosswordgenerator.utils.Logger
import com.norsarix.crosswordgenerator.utils.SoftKeyboardUtils
import com.norsarix.crosswordgenerator.utils.WindowUtils

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

/**
 * Inflates view_crossword into itself and wires the question sheet and navigation buttons in init,
 * so every view field is set before any public method runs.
 */
class CrosswordView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val CELL_COLOR = Color.WHITE
        private const val WORD_COLOR_SELECTED = Color.YELLOW
        private const val CELL_COLOR_SELECTED = Color.GREEN
        /**
         * Scaled in setScale and then converted with dpToPx when the letter field is laid out.
         */
        private const val CELL_LEFT_MARGIN_DP = 18
    }
    /**
     * Callbacks to the host: onCorrectFilled each time checkFinish finds the crossword correctly
     * filled, onEnterWord when cell navigation runs off an end of the selected word, and
     * onSelectCell whenever selectCell focuses a letter field.
     */
    interface Listener {
        fun onCorrectFilled()
        fun onEnterWord()
        fun onSelectCell()
    }
    private val WORD_COLOR_CORRECT = context.resources.getColor(R.color.light_green)

    private val cellSize = context.resources.getDimensionPixelSize(R.dimen.height_cell)
    private val cellNumberTextSize = context.resources.getDimensionPixelSize(R.dimen.text_size_cell_number)
    private val cellLetterTextSize = context.resources.getDimensionPixelSize(R.dimen.text_size_cell_letter)
    /**
     * Working sizes used by createCell; they start at the unscaled resource values and change only
     * through setScale.
     */
    private var scaleCellSize = cellSize
    private var scaleCellNumberTextSize = cellNumberTextSize
    private var scaleCellLetterTextSize = cellLetterTextSize
    private var scaleLeftMargin = CELL_LEFT_MARGIN_DP

    private var crossword: Crossword? = null
    private var listener: Listener? = null

    private val logger = Logger()
    private val scrollCrossword: ScrollView
    private val horizScrollCrossword: HorizontalScrollView
    private val layoutQuestions: LinearLayout
    private val txtCurrentQuestion: TextView
    private val imgOpenQuestions: ImageView
    private val imgNext: ImageView
    private val imgPrev: ImageView
    private val bottomSheetBehaviour: BottomSheetBehavior<LinearLayout>

    /**
     * Chooses which of the words through the last touched cell is picked; getWordByCell flips it
     * on repeated touches of the same cell.
     */
    private var isVerticalWordsFirst = false
    /**
     * The word painted in the selection colour whose question shows in txtCurrentQuestion;
     * next/previous navigation and hintSelectedWord start from it.
     */
    private var selectedWord: Word? = null
    /**
     * Last cell touched in the grid. While it is non-null, the cell hint is enabled and word
     * navigation also focuses the new word's first cell. It is cleared when a question is tapped
     * or a different crossword is drawn.
     */
    private var lastSelectedCell: Cell? = null

    init {
        inflate(context, R.layout.view_crossword, this)

        scrollCrossword = findViewById(R.id.scroll_crossword)
        horizScrollCrossword = findViewById(R.id.horiz_scroll_crossword)
        layoutQuestions = findViewById(R.id.layout_questions)
        txtCurrentQuestion = findViewById(R.id.txt_current_question)
        imgOpenQuestions = findViewById(R.id.img_open_questions)
        imgNext = findViewById(R.id.img_next)
        imgPrev = findViewById(R.id.img_prev)
        bottomSheetBehaviour = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet))
        // Keeps the open-questions arrow in step with the sheet: its rotation is slideOffset times
        // 180, so an offset of 0.5 turns it 90 degrees, and it is hidden while the sheet is fully
        // expanded.
        bottomSheetBehaviour.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                imgOpenQuestions.rotation = slideOffset * 180
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    imgOpenQuestions.visibility = View.INVISIBLE
                } else {
                    imgOpenQuestions.visibility = View.VISIBLE
                }
            }
        })

        imgOpenQuestions.setOnClickListener {
            bottomSheetBehaviour.changeState()
        }

        imgNext.setOnClickListener {
            selectNextWord(selectedWord)
        }

        imgPrev.setOnClickListener {
            selectPrevWord(selectedWord)
        }

        OverScrollDecoratorHelper.setUpOverScroll(scrollCrossword)
        OverScrollDecoratorHelper.setUpOverScroll(horizScrollCrossword)
    }

    /**
     * Rebuilds the whole grid and question list from scratch for a non-null crossword; a null
     * crossword only clears the stored reference and leaves the existing views in place. Call
     * setScale first, since cells are sized when they are created here.
     */
    fun draw(cross: Crossword?) {
        // A cell picked in another crossword is not one of this crossword's cells.
        if (cross !== this.crossword) lastSelectedCell = null
        this.crossword = cross
        if (cross != null) {
            cross.printCells(true)
            scrollCrossword.removeAllViews()
            layoutQuestions.removeAllViews()
            txtCurrentQuestion.text = context.getString(R.string.title_questions)
            fillCellViews()
            fillQuestionsViews()
            // indexOf gives -1 when nothing is selected or the old word is not in this crossword,
            // so the first word is picked; otherwise the word after the previously selected one is
            // highlighted.
            selectNextWord(selectedWord)
        }
    }

    /**
     * Multiplies each base size by scale and truncates to Int; e.g. scale 1.5 turns the 18 dp left
     * margin into 27. Only cells built by a later draw use the new sizes.
     */
    fun setScale(scale: Float) {
        scaleCellSize = (cellSize * scale).toInt()
        scaleCellNumberTextSize = (cellNumberTextSize * scale).toInt()
        scaleCellLetterTextSize = (cellLetterTextSize * scale).toInt()
        scaleLeftMargin = (CELL_LEFT_MARGIN_DP * scale).toInt()
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun getGridView(): ScrollView {
        return scrollCrossword
    }

    fun isCellForHint(): Boolean {
        return lastSelectedCell != null
    }

    fun isWordForHint(): Boolean {
        return selectedWord != null
    }

    /**
     * Reveals the last touched cell by copying its solution letter into value and into the
     * EditText. That setText also passes through the cell's TextWatcher, which acts only when the
     * text differs from its upper-cased last character.
     */
    fun hintSelectedCell() {
        lastSelectedCell?.let { cell ->
           cell.value = cell.letter
            getLetterView(cell)?.setText(cell.value)
            checkFinish()
        }
    }

    /**
     * Reveals every cell of the selected word. Each letter goes both into the word's own Cell
     * objects and into the crossword's cell looked up by row y and column x, so both hold it
     * before checkFinish rebuilds word values. checkFinish runs even when no word is selected.
     */
    fun hintSelectedWord() {
        selectedWord?.let { word ->
            word.cells.forEach { wordCell ->
                wordCell?.let { cell ->
                    cell.value = cell.letter
                    getLetterView(cell)?.setText(cell.value)
                    crossword?.getCell(cell.y, cell.x)?.value = cell.letter
                }
            }
        }
        checkFinish()
    }

    /**
     * Order matters: word values are refreshed from cell values before isCorrectFilled reads them.
     * The listener fires on every call that finds a correct fill, not only the first.
     */
    internal fun checkFinish() {
        crossword?.fillWordValuesByCells()
        if (crossword?.isCorrectFilled() == true) {
            listener?.onCorrectFilled()
        }
    }

    private fun getCellViewByTag(tag: String): View? {
        return findViewWithTag(tag)
    }

    /**
     * Uses the given cell view when there is one, else searches this view's hierarchy for the tag;
     * either way it returns that view's txt_letter child, or null when no view is found.
     */
    private fun getCellLetterViewByTag(tag: String, cellView: View? = null): EditText? {
        val view = if (cellView == null) {
            getCellViewByTag(tag)
        } else {
            cellView
        }
        return view?.findViewById(R.id.txt_letter)
    }

    private fun getView(cell: Cell): View? {
        return getCellViewByTag(cell.tag())
    }

    private fun getLetterView(cell: Cell, cellView: View? = null): EditText? {
        val view = cellView ?: getView(cell)
        return getCellLetterViewByTag(cell.tag(), view)
    }



    /**
     * Colour priority is focused cell, then selected word, then correct word, then plain white;
     * e.g. a focused cell in a solved word is still painted CELL_COLOR_SELECTED. Does nothing when
     * no view carries the cell's tag.
     */
    private fun setBackground(cell: Cell, cellView: View?, isCellInSelectedWord: Boolean, isSelected: Boolean) {
        // A cell is shown as correct when any of its words is correctly filled
        val isCorrect = getWords(cell).any { word -> word.isCorrectFilled() }
        var color = if (isCorrect) WORD_COLOR_CORRECT else CELL_COLOR
        val view = cellView ?: getView(cell)
        view?.let {
            if (isSelected) {
                color = CELL_COLOR_SELECTED
            } else if (isCellInSelectedWord) {
                color = WORD_COLOR_SELECTED
            }
            it.setBackgroundColor(color)
        }
    }

    /**
     * Repaints each cell of a word, rebuilding a Cell from the word's tag at each letter index to
     * find its view. isSelected paints yellow; otherwise the cell is painted as correct or plain.
     * Unlike the single-cell overload it has no focused-cell colour, so it also clears an earlier
     * cell highlight.
     */
    private fun setBackground(word: Word, isSelected: Boolean) {
        word.word.forEachIndexed { index, _ ->
            val cell = Cell().parseTag(word.getTag(index))

            val isCorrect = getWords(cell).any { word -> word.isCorrectFilled() }
            var color = if (isCorrect) WORD_COLOR_CORRECT else CELL_COLOR
            val view = getView(cell)
            view?.let {
                    if (isSelected) {
                        color = WORD_COLOR_SELECTED
                    }
                it.setBackgroundColor(color)
            }
        }
    }

    /**
     * Makes word the selected word; a null word leaves the previous selection as it was.
     */
    private fun selectWord(word: Word?) {
        word?.let {
            logger.d("select word ${word.word}")
            selectedWord = word
            // Unselecting comes first because unselectAllWords repaints every word and rewrites
            // the question line for each one; selecting last leaves this word's colour and
            // question showing.
            unselectAllWords()
            selectWord(word, true)
        } ?: run {
            logger.d("select word null")
        }
    }

    private fun selectCell(cell: Cell?) {
        cell?.let {
            logger.d("select cell ${cell.tag()}")
            selectCell(cell, true)
        } ?: run {
            logger.d("select cell null")
        }
    }

    /**
     * Rebuilds the Cell from the view's tag so setBackground can work out which words the cell
     * belongs to.
     */
    private fun selectCell(cellView: View?, isCellInSelectedWord: Boolean, isSelected: Boolean) {
        val cell = Cell().parseTag(cellView?.tag?.toString() ?: "")

        setBackground(cell, cellView, isCellInSelectedWord, isSelected)
    }

    /**
     * Focuses a cell's EditText and opens the soft keyboard, which requires context to be an
     * Activity. A cell whose view or letter field cannot be found is ignored.
     */
    private fun selectCell(cell: Cell?, isSelected: Boolean) {
        cell?.let {
            val cellView = findViewWithTag<View>(cell.tag())
            cellView?.findViewById<EditText>(R.id.txt_letter)?.let { txt ->
                setBackground(cell, cellView, false, isSelected)
                txt.requestFocus()
                val softKeyboardUtils = SoftKeyboardUtils(logger)
                softKeyboardUtils.show(context as Activity, txt)
                // Collapse the questions sheet, waiting longer when it is open
                val delay = if (bottomSheetBehaviour.state == BottomSheetBehavior.STATE_COLLAPSED) 10L else 500L
                // Moves the cursor after the text 200 ms later, once focus and the keyboard have
                // settled.
                Handler().postDelayed({
                    txt.setSelection(txt.text.length)
                }, 200)
                Handler().postDelayed({
                    bottomSheetBehaviour.state = BottomSheetBehavior.STATE_COLLAPSED
                }, delay)
                // onSelectCell fires at once, before either delayed action runs.
                listener?.onSelectCell()
            }
        }
    }

    /**
     * Repaints every word as unselected; as a side effect, the question line ends up showing the
     * last word of the list.
     */
    fun unselectAllWords() {
        crossword?.let { cross ->
            cross.words.forEach { word ->
                selectWord(word, false)
            }
        }
    }



    /**
     * Writes the word's number, a "|" or "-" direction mark and its question to the
     * current-question line, e.g. vertical word 3 shows as "3. (|) " followed by its question,
     * then paints its cells.
     */
    private fun selectWord(word: Word?, isSelected: Boolean) {
        if (word != null) {
            txtCurrentQuestion.text = "${word.number}. (${if (word.vertical) "|" else "-"}) ${word.question}"
        }
        word?.let {
            setBackground(word, isSelected)
        }
    }

    /**
     * Scrolls so the word's start sits toward the upper left of the viewport, placed in proportion
     * to its grid position. E.g. word.x 4 in a grid of width 10, with content 1000 px wide, gives
     * x = 400; with the horizontal scroller's right edge at 800 and a horizontal word, it scrolls
     * to 400 - 800 * 0.25 = 200. It needs a drawn crossword, since crossword is dereferenced with
     * !!.
     */
    private fun alignWordToCenter(word: Word?) {
        word?.let {
            val rateX = word.x / crossword!!.width.toFloat()
            val rateY = word.y / crossword!!.height.toFloat()
            val x = horizScrollCrossword.getChildAt(0).width * rateX
            val y = scrollCrossword.getChildAt(0).height * rateY
            // A vertical word's start is placed 48% of the width from the left edge, a horizontal
            // word's only 25%.
            val rate = if (word.vertical) 0.48 else 0.25
            scrollCrossword.smoothScrollTo(0, (y - (scrollCrossword.bottom * 0.25)).toInt())
            horizScrollCrossword.smoothScrollTo((x - (horizScrollCrossword.right * rate)).toInt(), 0)
        }
    }

    /**
     * Returns the words containing the cell, in crossword.words order; the list is empty when no
     * crossword is set.
     */
    private fun getWords(cell: Cell): List<Word> {
        val words = mutableListOf<Word>()
        crossword?.let { cross ->
            cross.words.forEach { word ->
                if (word.isCellInWord(cell)) {
                    words.add(word)
                }
            }
        }
        return words
    }

    /**
     * Trace of the toggle: the first touch of a cell picks the first word containing it, a second
     * touch of the same cell picks the last such word, and a third returns to the first. Touching
     * any other cell starts again from the first word. The cell is kept in lastSelectedCell for
     * the next comparison and for hints.
     */
    private fun getWordByCell(cell: Cell?): Word? {
        var word: Word? = null
        // Touching the same cell again switches to the other word through it
        isVerticalWordsFirst = lastSelectedCell != null && lastSelectedCell == cell && !isVerticalWordsFirst
        if (isVerticalWordsFirst) {
            cell?.let { c -> word = getWords(c).reversed().firstOrNull() }
        } else {
            cell?.let { c -> word = getWords(c).firstOrNull() }
        }

        lastSelectedCell = cell
        return word
    }

    /**
     * Moves the selection to the word after word in crossword.words; with a null or unknown word,
     * indexOf gives -1 and the first word is chosen. Past the last word nothing changes.
     */
    private fun selectNextWord(word: Word?) {
        var index = crossword?.words?.indexOf(word) ?: -1
        index++
        crossword?.words?.getOrNull(index)?.let { newSelectedWord ->
            selectWord(newSelectedWord)
            alignWordToCenter(newSelectedWord)
            // index is at least 0 here, so index > 0 means choosing the first word never focuses a
            // cell; later words get their first cell focused only after the user has touched a
            // cell.
            if (index > 0 && lastSelectedCell != null) {
                selectCell(newSelectedWord.getCell(0))
            }
        }
    }

    /**
     * Mirror of selectNextWord. From the first word, or with no selected word (-1 becomes -2),
     * getOrNull yields null and nothing changes.
     */
    private fun selectPrevWord(word: Word?) {
        var index = crossword?.words?.indexOf(word) ?: -1
        index--
        crossword?.words?.getOrNull(index)?.let { newSelectedWord ->
            selectWord(newSelectedWord)
            alignWordToCenter(newSelectedWord)
            if (index >= 0 && lastSelectedCell != null) {
                selectCell(newSelectedWord.getCell(0))
            }
        }
    }

    /**
     * Moves focus along the selected word after a letter is typed. The current cell keeps the word
     * colour and the next one gets the focused colour. When no view carries the next tag,
     * including when getNextCellTag returns null, typing has reached the word's end and
     * onEnterWord is raised instead.
     */
    internal fun selectNextCell(cell: Cell?) {
        if (selectedWord == null || cell == null) return
        val currentTag = selectedWord?.getCellTag(cell)
        val nextTag = selectedWord?.getNextCellTag(cell)
        val currentFrameView = if (currentTag != null) findViewWithTag<View>(currentTag) else null
        val nextFrameView = if (nextTag != null) findViewWithTag<View>(nextTag) else null
        if (nextFrameView != null) {
            selectCell(currentFrameView, selectedWord!!.isCellInWord(cell), false)
            selectCell(nextFrameView, selectedWord!!.isCellInWord(cell), true)
            val txtLetter = nextFrameView.findViewById<EditText>(R.id.txt_letter)
            txtLetter?.requestFocus()

        } else {
            listener?.onEnterWord()
        }
    }

    /**
     * Backward counterpart of selectNextCell. At the start of the word it also clears the current
     * highlight and hides the soft keyboard before raising onEnterWord.
     */
    private fun selectPrevCell(cell: Cell?) {
        if (selectedWord == null || cell == null) return
        val currentTag = selectedWord?.getCellTag(cell)
        val prevTag = selectedWord?.getPrevCellTag(cell)
        val currentFrameView = if (currentTag != null) findViewWithTag<View>(currentTag) else null
        val prevFrameView = if (prevTag != null) findViewWithTag<View>(prevTag) else null
        if (prevFrameView != null) {
            selectCell(currentFrameView, selectedWord!!.isCellInWord(cell), false)
            selectCell(prevFrameView, selectedWord!!.isCellInWord(cell), true)
            val txtLetter = prevFrameView.findViewById<EditText>(R.id.txt_letter)
            txtLetter?.requestFocus()
        } else {
            selectCell(currentFrameView, selectedWord!!.isCellInWord(cell), false)
            val softKeyboardUtils = SoftKeyboardUtils(logger)
            softKeyboardUtils.hide(context as Activity)
            listener?.onEnterWord()
        }
    }

    private fun createQuestionView(word: Word?, @StringRes text: Int, @DimenRes textSize: Int, bold: Boolean): TextView {
        return createQuestionView(word, context.getString(text), textSize, bold)
    }

    /**
     * Builds one row of the question list with 5 dp padding and a text size read from a dimension
     * resource in pixels. Rows with a word are clickable; header rows pass null and do nothing
     * when tapped.
     */
    private fun createQuestionView(word: Word?, text: String, @DimenRes textSize: Int, bold: Boolean): TextView {
        val textView = TextView(context)
        val padding = WindowUtils.dpToPx(context, 5)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        textView.layoutParams = params
        textView.text = text
        textView.setPadding(padding, padding, padding, padding)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(textSize))
        if (bold) {
            textView.typeface = Typeface.DEFAULT_BOLD
        }
        word?.let {
            textView.addRipple()
            textView.setOnClickListener {
                // Clearing lastSelectedCell makes later next/previous navigation only highlight
                // words until a cell is touched again, and disables the cell hint.
                lastSelectedCell = null
                selectWord(word)
                alignWordToCenter(word)
            }
        }

        return textView
    }

    /**
     * Lists horizontal questions under their header, then vertical ones under theirs, each group
     * in crossword.words order and shown as "number. question". Both headers are added even when a
     * group is empty.
     */
    private fun fillQuestionsViews() {
        layoutQuestions.addView(createQuestionView(null, R.string.title_on_horizontal, R.dimen.text_size_title, true))
        crossword?.words?.forEach { word ->
            if (!word.vertical) {
                layoutQuestions.addView(
                    createQuestionView(
                        word,
                        "${word.number}. ${word.question}",
                        R.dimen.text_size_message,
                        false
                    )
                )
            }
        }
        layoutQuestions.addView(createQuestionView(null, R.string.title_on_vertical, R.dimen.text_size_title, true))
        crossword?.words?.forEach { word ->

            if (word.vertical) {
                layoutQuestions.addView(
                    createQuestionView(
                        word,
                        "${word.number}. ${word.question}",
                        R.dimen.text_size_message,
                        false
                    )
                )
            }
        }
    }

    /**
     * Builds a vertical LinearLayout of height rows, each a horizontal LinearLayout of width
     * cells, and puts it in scrollCrossword. The outer index is the row (y) and the inner one the
     * column (x), matching getCell(y, x) elsewhere.
     */
    private fun fillCellViews() {
        crossword?.let { crossword ->
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            val layoutCrossword = LinearLayout(context)
            layoutCrossword.orientation = LinearLayout.VERTICAL
            layoutCrossword.layoutParams = params
            for (i in 0 until crossword.height) {

                val layoutRowParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                val layoutCrosswordRow = LinearLayout(context)
                layoutCrosswordRow.orientation = LinearLayout.HORIZONTAL
                layoutCrosswordRow.layoutParams = layoutRowParams

                for (j in 0 until crossword.width) {
                    layoutCrosswordRow.addView(createCell(i, j))
                }

                layoutCrossword.addView(layoutCrosswordRow)
            }

            scrollCrossword.addView(layoutCrossword)
        }
    }

    /**
     * Each grid position is an outer black square of scaleCellSize with an inner frame 2 px
     * smaller centred in it, leaving a 1 px black border on each side; e.g. size 60 gives a 58 px
     * inner square. A position without a Cell keeps only the black square, with no tag and no
     * letter field, so taps and tag lookups never reach it.
     */
    private fun createCell(row: Int, column: Int): FrameLayout {
        val frameLayoutParams = FrameLayout.LayoutParams(
            scaleCellSize,
            scaleCellSize
        )
        val frameLayoutMain = FrameLayout(context)
        frameLayoutMain.setBackgroundColor(Color.BLACK)
        frameLayoutMain.layoutParams = frameLayoutParams
        val frameLayoutCellParams = FrameLayout.LayoutParams(
            scaleCellSize - 2,
            scaleCellSize - 2
        )
        frameLayoutCellParams.gravity = Gravity.CENTER
        val frameLayoutCell = FrameLayout(context)
        frameLayoutCell.layoutParams = frameLayoutCellParams
        frameLayoutMain.addView(frameLayoutCell)




        val cell = crossword!!.getCell(row, column)

        if (cell != null) {

            frameLayoutCell.setBackgroundColor(CELL_COLOR)
            // The tag goes on the inner frame, so findViewWithTag returns this frame and its
            // txt_letter child is found beneath it.
            frameLayoutCell.tag = cell.tag()
            val txtNumberParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            txtNumberParams.leftMargin = WindowUtils.dpToPx(context, 2)
            val txtNumber = TextView(context)
            txtNumber.id = R.id.txt_number
            txtNumber.layoutParams = txtNumberParams
            txtNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleCellNumberTextSize.toFloat())
            txtNumber.setTextColor(Color.BLACK)
            // Numbers of 0 or less leave the label empty.
            if (cell.number > 0) {
                txtNumber.text = String.format("%d", cell.number)
            }
            frameLayoutCell.addView(txtNumber)

            val txtLetterParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            val txtLetter = EditText(context)
            txtLetter.id = R.id.txt_letter
            txtLetterParams.leftMargin = WindowUtils.dpToPx(context, scaleLeftMargin)
            txtLetter.setPadding(0, 0, 0, 0)
            txtLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleCellLetterTextSize.toFloat())
            txtLetter.setTextColor(Color.BLACK)
            txtLetter.setSingleLine()
            txtLetter.isCursorVisible = false
            txtLetter.setBackgroundColor(Color.TRANSPARENT)
            txtLetter.setTextColor(Color.BLACK)
            txtLetter.layoutParams = txtLetterParams
            txtLetter.setText(cell.value)
            txtLetter.isLongClickable = false
            txtLetter.setOnTouchListener(getOnTouchListener(cell, frameLayoutCell, txtLetter))
            txtLetter.addTextChangedListener(getTextWatcher(cell, txtLetter))
            txtLetter.onFocusChangeListener = getOnFocusChangeListener(cell, txtLetter)

            frameLayoutCell.addView(txtLetter)

        }


        return frameLayoutMain
    }

    /**
     * When the finger lifts, picks the word through this cell (toggling on repeat touches) before
     * focusing the cell, so the word colour is painted first and the focused colour goes over it.
     * Returning false lets the EditText still handle the touch.
     */
    private fun getOnTouchListener(cell: Cell, frameLayoutCell: FrameLayout, editText: EditText): View.OnTouchListener {
        return View.OnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                selectWord(getWordByCell(cell))
                selectCell(cell)
            }
            return@OnTouchListener false
        }
    }

    /**
     * When a letter field gains focus, the cursor goes after its text, so the next typed character
     * comes last and is the one the TextWatcher keeps.
     */
    private fun getOnFocusChangeListener(cell: Cell, editText: EditText): View.OnFocusChangeListener {
        return View.OnFocusChangeListener { v, hasFocus ->  
            if (hasFocus) {
                editText.setSelection(editText.text.length)
            }
        }
    }

    /**
     * Keeps each cell to one upper-case character. E.g. with "A" in the cell and "b" typed after
     * it, s is "Ab", newValue is "B", and the field is reset to "B". That setText re-enters
     * onTextChanged with "B", which now equals the field text, so the recursion stops after one
     * step. Clearing the field stores a single space and still moves on to the next cell.
     */
    private fun getTextWatcher(cell: Cell, editText: EditText): TextWatcher  {
        return object : TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val textValue = s.toString()
                // Keep only the last typed character, upper-cased
                val newValue = if (textValue.isBlank()) {
                    " "
                } else {
                    textValue.substring(textValue.length - 1, textValue.length).uppercase()
                }

                // When onTextChanged runs, the field already holds the new text, so this compares
                // the edited text with its one-letter form.
                val oldTextValue = editText.getText().toString()
                logger.d(String.format("%s -> %s", oldTextValue, newValue))

                // Only a real change is stored in the cell, checked for completion and followed by
                // a move to the next cell; the nested call from setText above does none of these.
                if (oldTextValue != newValue) {
                    editText.setText(newValue)
                    cell.value = newValue
                    checkFinish()
                    selectNextCell(cell)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {


            }
        }
    }
}
