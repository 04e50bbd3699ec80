/*
 * Immutable wrapper of one IslandDTO.BadgeInfoDTO reference. The reference is stored as given, not
 * copied, and may be null.
 */
package com.application.xeropan.core.event;

import com.application.xeropan.models.dto.IslandDTO;

public class UpdateExpressionLearnerButtonBadgeEvent {

    private final IslandDTO.BadgeInfoDTO badgeInfo;

    public UpdateExpressionLearnerButtonBadgeEvent(IslandDTO.BadgeInfoDTO badgeInfo) {
        this.badgeInfo = badgeInfo;
    }

    public IslandDTO.BadgeInfoDTO getBadgeInfo() {
        return badgeInfo;
    }
}
