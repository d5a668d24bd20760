/*
 * Builds the floating controls window and sends each button to the content window (OverlayHost,
 * reached as listener) or to MainService. Every on/off state is mirrored as the button's activated
 * flag. Transform buttons and pinches go through listener.transform, so the guides follow the
 * image. Guide buttons go through showGuides, which keeps the three guide buttons in step with the
 * holder. The split handle is a separate window that this class adds and removes, and that
 * MainService also removes on destroy. The layout must be inflated before any button getter or the
 * controls map is used, which is why the inflating init block comes first.
 */
package com.solririo.designdiff

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar

/**
 * The controls window. Each control's state shows as its button's activated state.
 */
@SuppressLint("ViewConstructor", "ClickableViewAccessibility")
class DesignDiffOverlay(
    private val service: MainService,
    val listener: OverlayHost
) : FrameLayout(service) {

    /**
     * Keys of the controls map. toggleSubControls looks up the buttons of SCALE_CONTROLS and
     * MOVE_CONTROLS through it, and getValue throws NoSuchElementException for a key the map
     * lacks.
     */
    enum class ControlAction {
        CLOSE, FILE, DIFF, DRAG_DIFF, VISIBILITY, VISIBILITY_ALPHA, GUIDES, HORIZONTAL_GUIDES,
        VERTICAL_GUIDES, TRANSFORM, DETAIL_SCALE, DETAIL_SCALE_INCREASE, DETAIL_SCALE_DECREASE,
        DETAIL_SCALE_FIT_VERTICAL, DETAIL_SCALE_FIT_HORIZONTAL, DETAIL_MOVE, DETAIL_MOVE_UP,
        DETAIL_MOVE_DOWN, DETAIL_MOVE_LEFT, DETAIL_MOVE_RIGHT, RESTORE, DRAG
    }

    /**
     * Pairs a control with its button. Only button is read here, to show or hide sub-controls.
     */
    class ControlHandler(val button: View)

    enum class SwipeDirection { LEFT, RIGHT, UP, DOWN }

    /**
     * Implemented by OverlayHost, which applies both calls to the detail transform so the guides
     * follow.
     */
    interface Listener {
        /**
         * step is a count of move units: a single press uses the default 1, and
         * HandleRepeatRunnable passes 10.
         */
        fun move(direction: SwipeDirection, step: Int = 1)

        fun end()
    }

    /**
     * Runs before the property initializers below, so ControlMapFactory and the later init block
     * find the inflated views.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.overlay_controls, this, true)
    }

    /**
     * Each button property is a getter that searches the view tree on every access rather than
     * caching the view.
     */
    val closeButton: ImageView get() = CloseButtonLookup(this)()
    val fileButton: View get() = findViewById(R.id.fileButton)
    val diffButton: View get() = DiffButtonLookup(this)()
    val dragDiffButton: View get() = findViewById(R.id.dragDiffButton)
    val visibilityButton: View get() = findViewById(R.id.visibilityButton)
    val alphaButton: View get() = AlphaButtonLookup(this)()
    val alphaButtonImage: ImageView get() = AlphaButtonImageLookup(this)()
    val guidesButton: View get() = findViewById(R.id.guidesButton)
    val horizontalGuidesButton: View get() = findViewById(R.id.horizontalGuidesButton)
    val verticalGuidesButton: View get() = findViewById(R.id.verticalGuidesButton)
    val transformButton: View get() = findViewById(R.id.transformButton)
    val detailScaleButton: View get() = findViewById(R.id.detailScaleButton)
    val detailScaleIncreaseButton: View get() = findViewById(R.id.detailScaleIncreaseButton)
    val detailScaleDecreaseButton: View get() = findViewById(R.id.detailScaleDecreaseButton)
    val detailScaleFitVerticalButton: View get() = findViewById(R.id.detailScaleFitVerticalButton)
    val detailScaleFitHorizontalButton: View get() = findViewById(R.id.detailScaleFitHorizontalButton)
    val detailMoveButton: View get() = findViewById(R.id.detailMoveButton)
    val detailMoveUpButton: View get() = findViewById(R.id.detailMoveUpButton)
    val detailMoveDownButton: View get() = findViewById(R.id.detailMoveDownButton)
    val detailMoveLeftButton: View get() = findViewById(R.id.detailMoveLeftButton)
    val detailMoveRightButton: View get() = findViewById(R.id.detailMoveRightButton)
    val restoreButton: View get() = findViewById(R.id.restoreButton)
    val dragButton: View get() = DragButtonLookup(this)()
    private val alphaSlider: SeekBar get() = findViewById(R.id.alphaSlider)

    /**
     * Shared with the long-press listeners and HandleRepeatRunnable, which reposts whatever this
     * holds every 200 ms. onOverlayTouch removes its callbacks on release, and that ends the
     * repeat.
     */
    var repeatRunnable: Runnable? = null

    /** The split's handle window while the split is on. */
    var dragView: DragButtonView? = null
        private set

    /**
     * Its initializer runs after the inflating init block, so the buttons it collects already
     * exist.
     */
    private val controls = ControlMapFactory(this)()
    /**
     * The design drawable set aside while ruler mode is on, put back when it ends.
     */
    private var design: Drawable? = null
    /**
     * Offset of the finger from the window's origin at ACTION_DOWN, kept constant while dragging.
     */
    private var windowTouchX = 0f
    private var windowTouchY = 0f

    /**
     * Fed every event by onOverlayTouch. Each onScale passes the factor since the previous
     * accepted step, and returning true makes the next factor relative to this one, so successive
     * zooms multiply to the whole pinch.
     */
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            listener.transform { zoom(detector.scaleFactor, detector.focusX, detector.focusY) }
            return true
        }
    })

    /**
     * Reads the holder's state rather than a stored flag. Setting it turns both pairs on or off
     * together through showGuides.
     */
    var isGuideVisible: Boolean
        get() = listener.holder.anyEnabled
        set(value) = showGuides(value, value)

    /**
     * Whether OverlayHost.transform shows the info text after each change. The transform button's
     * activated state mirrors it.
     */
    var isInfoVisible = false
        set(value) {
            field = value
            transformButton.isActivated = value
        }

    init {
        closeButton.setOnClickListener(OverlayCloseClickListener(this))
        fileButton.setOnClickListener(OuterActionClickListener(this))
        diffButton.setOnClickListener(ToggleModeClickListener(this))
        dragDiffButton.setOnClickListener(SecondActionClickListener(this))
        visibilityButton.setOnClickListener(ThirdActionClickListener(this))
        alphaButton.setOnClickListener(FourthActionClickListener(this))
        guidesButton.setOnClickListener(ToggleGuideClickListener(this))
        // Each axis button flips only its own pair and passes the other pair's current state
        // through unchanged.
        horizontalGuidesButton.setOnClickListener {
            showGuides(!listener.holder.horizontal.isEnabled(), listener.holder.vertical.isEnabled())
        }
        verticalGuidesButton.setOnClickListener {
            showGuides(listener.holder.horizontal.isEnabled(), !listener.holder.vertical.isEnabled())
        }
        transformButton.setOnClickListener(ToggleInfoClickListener(this))
        detailScaleButton.setOnClickListener { toggleSubControls(it, SCALE_CONTROLS) }
        detailScaleIncreaseButton.setOnClickListener { listener.transform { zoomIn() } }
        detailScaleDecreaseButton.setOnClickListener { listener.transform { zoomOut() } }
        detailScaleFitVerticalButton.setOnClickListener { listener.transform { fitVertical() } }
        detailScaleFitHorizontalButton.setOnClickListener { listener.transform { fitHorizontal() } }
        detailMoveButton.setOnClickListener { toggleSubControls(it, MOVE_CONTROLS) }
        detailMoveLeftButton.setOnClickListener(DirectionClickListener(this))
        detailMoveLeftButton.setOnLongClickListener(RepeatLongClickListener(this))
        detailMoveLeftButton.setOnTouchListener(RulerTouchListener(this))
        detailMoveRightButton.setOnClickListener(SwipeRightClickListener(this))
        detailMoveRightButton.setOnLongClickListener(LongPressStartListener(this))
        detailMoveRightButton.setOnTouchListener(OverlayTouchListener(this))
        detailMoveUpButton.setOnClickListener { listener.move(SwipeDirection.UP) }
        detailMoveUpButton.setOnLongClickListener(HandleLongClickListener(this))
        detailMoveUpButton.setOnTouchListener(RulerTouchListener(this))
        detailMoveDownButton.setOnClickListener { listener.move(SwipeDirection.DOWN) }
        restoreButton.setOnClickListener(ListenerEndClickListener(this))
        // The drag handle moves the controls window itself; see moveWindow.
        dragButton.setOnTouchListener { _, event -> moveWindow(event) }
        // Touches on the content window reach this listener only while OverlayHost has cleared
        // FLAG_NOT_TOUCHABLE, that is, while a guide pair is on.
        listener.fullContent.setOnTouchListener(GuideTouchListener(this))

        // Each progress value, 0 to 255, goes both to the image through AlphaSliderListener and to
        // the alpha button's icon, so the icon shows the chosen alpha.
        val alpha = AlphaSliderListener(service)
        alphaSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                alpha(progress)
                alphaButtonImage.imageAlpha = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
    }

    /**
     * The single path for guide state. It tells OverlayHost, which also changes the window's
     * touchability, then sets each axis button and lights the main guides button when either pair
     * is on.
     */
    private fun showGuides(horizontal: Boolean, vertical: Boolean) {
        listener.showGuides(horizontal, vertical)
        horizontalGuidesButton.isActivated = horizontal
        verticalGuidesButton.isActivated = vertical
        guidesButton.isActivated = horizontal || vertical
    }

    /**
     * Flips the parent button, then shows its sub-controls while it is activated and removes them
     * from layout (GONE) otherwise. For example, a first press on detailScaleButton shows the four
     * SCALE_CONTROLS buttons and a second press hides them.
     */
    private fun toggleSubControls(button: View, actions: List<ControlAction>) {
        button.isActivated = !button.isActivated
        for (action in actions) {
            controls.getValue(action).button.visibility = if (button.isActivated) View.VISIBLE else View.GONE
        }
    }

    /**
     * On DOWN, the finger's offset from the window's x and y is stored; on MOVE, the window is
     * placed so that offset holds. For example, with the window at x 50 and the finger at raw x
     * 70, the offset is 20, so moving the finger to 120 sets x to 100. Raw coordinates are used
     * because the view moves under the finger, so view-relative ones would shift with it.
     */
    private fun moveWindow(event: MotionEvent): Boolean {
        val params = layoutParams as WindowManager.LayoutParams
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                windowTouchX = event.rawX - params.x
                windowTouchY = event.rawY - params.y
            }

            MotionEvent.ACTION_MOVE -> {
                params.x = (event.rawX - windowTouchX).toInt()
                params.y = (event.rawY - windowTouchY).toInt()
                service.windowManager.updateViewLayout(this, params)
            }
        }
        // Returns true for every event, including DOWN, so the rest of the gesture keeps coming to
        // this listener.
        return true
    }

    /**
     * Ruler mode: on, the design is kept aside and the screen captured as the content image; off,
     * the design is back.
     */
    fun toggleMode() {
        // The button's activated state is the mode flag itself.
        diffButton.isActivated = !diffButton.isActivated
        if (diffButton.isActivated) {
            // Saved before the capture replaces the image, since onScreenshotCaptured sets the
            // screenshot bitmap on diffImage.
            design = service.diffImage.drawable
            // Delivered to MainService's captureReceiver, which onCreate registers for this
            // action.
            service.sendBroadcast(MainService.createBroadcast())
        } else {
            // Puts the saved design back in place of the captured image.
            service.diffImage.setImageDrawable(design)
        }
    }

    /**
     * Stopping the service runs MainService.onDestroy, which removes every window, including the
     * split handle.
     */
    fun close() = service.stopSelf()

    /**
     * Ends a held move on release, feeds a pinch, and returns whether the guides consume the event.
     */
    fun onOverlayTouch(event: MotionEvent): Boolean {
        // A release or cancel ends any held-button repeat before the event is passed on.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            handler.removeCallbacks(repeatRunnable)
        }
        // Every event, not only two-finger ones, goes to the detector so it sees each gesture from
        // its start.
        scaleDetector.onTouchEvent(event)
        return listener.holder.onGuideTouch(event)
    }

    fun pickImage() = service.pickImage()

    /**
     * The split: a handle window whose position sets how much of the design is drawn.
     */
    fun toggleDragDiff() {
        val separator = listener.separator
        val shown = dragView
        // No handle yet: create it, add it as its own window and open the split at the screen's
        // centre.
        if (shown == null) {
            // Callback the handle calls with a new position. The image's visible width and the
            // separator line always move together.
            val split = { position: Int ->
                service.diffImage.visibleX = position
                separator.translationX = position.toFloat()
            }
            val view = DragButtonView(context, split)
            // Measured with unspecified specs so its natural width is known before it is added and
            // can be centred.
            view.measure(0, 0)
            val center = listener.width / 2
            // Not focusable, so keys stay with the app, and not touch-modal, so touches outside
            // the handle reach the windows beneath. Outside touches are also reported to the
            // handle as ACTION_OUTSIDE.
            val params = MainService.windowParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            params.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            // With START gravity, x counts from the left edge. For example, a 320 px wide host
            // gives a center of 160, so a 40 px handle gets x 140.
            params.x = center - view.measuredWidth / 2
            service.windowManager.addView(view, params)
            // Opens the split at the centre less the value from OneDpProvider, before the handle
            // has reported any position.
            split(center - OneDpProvider(context)())
            separator.visibility = View.VISIBLE
            dragView = view
        } else {
            // Closing undoes all three parts: the handle window, the separator and the image's
            // visible width.
            service.windowManager.removeView(shown)
            separator.visibility = View.GONE
            service.diffImage.visibleX = null
            dragView = null
        }
        // Derived from dragView after both branches, so the button can't drift from whether a
        // handle exists.
        dragDiffButton.isActivated = dragView != null
    }

    fun toggleVisibility() {
        val image = service.diffImage
        image.visibility = if (image.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        // Activated means hidden: the button lights while the image is GONE.
        visibilityButton.isActivated = image.visibility != View.VISIBLE
    }

    fun toggleAlphaSlider() {
        alphaSlider.visibility = if (alphaSlider.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        // Lit while the slider shows.
        alphaButton.isActivated = alphaSlider.visibility == View.VISIBLE
    }

    /**
     * Resets the transform to scale 1 and no offset through listener.end, then shows the image and
     * clears the hidden state, so a newly loaded design always starts visible and untransformed.
     */
    fun onImageLoaded() {
        listener.end()
        service.diffImage.visibility = View.VISIBLE
        visibilityButton.isActivated = false
    }

    /**
     * Sub-controls that the scale and move buttons show and hide together.
     */
    private companion object {
        val SCALE_CONTROLS = listOf(
            ControlAction.DETAIL_SCALE_INCREASE, ControlAction.DETAIL_SCALE_DECREASE,
            ControlAction.DETAIL_SCALE_FIT_VERTICAL, ControlAction.DETAIL_SCALE_FIT_HORIZONTAL
        )
        val MOVE_CONTROLS = listOf(
            ControlAction.DETAIL_MOVE_UP, ControlAction.DETAIL_MOVE_DOWN,
            ControlAction.DETAIL_MOVE_LEFT, ControlAction.DETAIL_MOVE_RIGHT
        )
    }
}
