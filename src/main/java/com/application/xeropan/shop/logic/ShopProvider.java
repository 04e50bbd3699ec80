package com.application.xeropan.shop.logic;

/** Told when the shop's billing is connected, for the purpose the shop was provided for. */
public interface ShopProvider {

    enum ProvideFor {
        ADVERTISEMENT
    }

    void shopReadyAndConnected(ProvideFor provideFor);
}
