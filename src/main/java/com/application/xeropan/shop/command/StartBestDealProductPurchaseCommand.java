package com.application.xeropan.shop.command;

import com.application.xeropan.shop.logic.SubscriptionComponent;
import com.application.xeropan.utils.Command;

/** Starts buying the best deal product; nothing happens when there is none. */
public class StartBestDealProductPurchaseCommand implements Command {

    private final SubscriptionComponent component;

    public StartBestDealProductPurchaseCommand(SubscriptionComponent component) { this.component = component; }

    @Override
    public void execute() { component.getBestDealProductWithPrice().done(component::startPurchaseFlow); }
}
