package com.valnenia.strefaparkowania.containers;

/**
 * Mobile payment apps; each name matches a Consts.payMethod key and an info file's "mobilepay"
 * entry after upper-casing.
 */
public enum PaymentType {
    EPARK,
    SKYCASH,
    MOBILET,
    FLOWBIRD,
    MPAY,
    MOBIPARKING,
    PANGO,
    CITYPARKAPP
}
