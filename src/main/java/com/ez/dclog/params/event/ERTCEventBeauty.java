/*
 * Builder-style parameter holder: getInstance gives a new empty object and each setter returns it,
 * so calls chain, e.g. ERTCEventBeauty.getInstance().setFilterType(1).setFilterValue(0.5f). The
 * fields have no getters, and the ones never set keep 0 or 0.0.
 */
package com.ez.dclog.params.event;

/**
 * Parameters of the open_beauty and close_beauty events.
 */
public class ERTCEventBeauty {
    private float ruddynessLevel;
    private float whitenessLevel;
    private float smoothnessLevel;
    private int filterType;
    private float filterValue;

    private ERTCEventBeauty() {
    }

    public static ERTCEventBeauty getInstance() {
        return new ERTCEventBeauty();
    }

    public ERTCEventBeauty setRuddynessLevel(float ruddynessLevel) {
        this.ruddynessLevel = ruddynessLevel;
        return this;
    }

    public ERTCEventBeauty setWhitenessLevel(float whitenessLevel) {
        this.whitenessLevel = whitenessLevel;
        return this;
    }

    public ERTCEventBeauty setSmoothnessLevel(float smoothnessLevel) {
        this.smoothnessLevel = smoothnessLevel;
        return this;
    }

    public ERTCEventBeauty setFilterType(int filterType) {
        this.filterType = filterType;
        return this;
    }

    public ERTCEventBeauty setFilterValue(float filterValue) {
        this.filterValue = filterValue;
        return this;
    }
}
