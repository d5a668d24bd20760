/*
 * Builds a map from twenty-two overlay control actions to handlers, each wrapping the matching
 * button read from the overlay. All keys are distinct, so no entry replaces another. If a key were
 * ever repeated, mapOf would keep only the later pair. Because mapOf keeps insertion order,
 * iterating the map visits the controls in the order listed here. The button properties are read
 * from the owner when invoke runs, not when the factory is built, so their values are taken at
 * that moment.
 */
package com.solririo.designdiff

import com.solririo.designdiff.DesignDiffOverlay.ControlAction
import com.solririo.designdiff.DesignDiffOverlay.ControlHandler

internal class ControlMapFactory(
    private val owner: DesignDiffOverlay
) : () -> Map<ControlAction, ControlHandler> {
    /**
     * Each call creates a new map with new ControlHandler instances, and VISIBILITY_ALPHA is
     * paired with the alpha button.
     */
    override fun invoke(): Map<ControlAction, ControlHandler> = mapOf(
        ControlAction.CLOSE to ControlHandler(owner.closeButton),
        ControlAction.FILE to ControlHandler(owner.fileButton),
        ControlAction.DIFF to ControlHandler(owner.diffButton),
        ControlAction.DRAG_DIFF to ControlHandler(owner.dragDiffButton),
        ControlAction.VISIBILITY to ControlHandler(owner.visibilityButton),
        ControlAction.VISIBILITY_ALPHA to ControlHandler(owner.alphaButton),
        ControlAction.GUIDES to ControlHandler(owner.guidesButton),
        ControlAction.HORIZONTAL_GUIDES to ControlHandler(owner.horizontalGuidesButton),
        ControlAction.VERTICAL_GUIDES to ControlHandler(owner.verticalGuidesButton),
        ControlAction.TRANSFORM to ControlHandler(owner.transformButton),
        ControlAction.DETAIL_SCALE to ControlHandler(owner.detailScaleButton),
        ControlAction.DETAIL_SCALE_INCREASE to ControlHandler(owner.detailScaleIncreaseButton),
        ControlAction.DETAIL_SCALE_DECREASE to ControlHandler(owner.detailScaleDecreaseButton),
        ControlAction.DETAIL_SCALE_FIT_VERTICAL to ControlHandler(owner.detailScaleFitVerticalButton),
        ControlAction.DETAIL_SCALE_FIT_HORIZONTAL to ControlHandler(owner.detailScaleFitHorizontalButton),
        ControlAction.DETAIL_MOVE to ControlHandler(owner.detailMoveButton),
        ControlAction.DETAIL_MOVE_UP to ControlHandler(owner.detailMoveUpButton),
        ControlAction.DETAIL_MOVE_DOWN to ControlHandler(owner.detailMoveDownButton),
        ControlAction.DETAIL_MOVE_LEFT to ControlHandler(owner.detailMoveLeftButton),
        ControlAction.DETAIL_MOVE_RIGHT to ControlHandler(owner.detailMoveRightButton),
        ControlAction.RESTORE to ControlHandler(owner.restoreButton),
        ControlAction.DRAG to ControlHandler(owner.dragButton)
    )
}
