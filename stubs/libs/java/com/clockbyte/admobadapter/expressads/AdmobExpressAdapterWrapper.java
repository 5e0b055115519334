// Stand-in for the AdmobAdapter library (ads are not rebuilt here): the app only declares fields of this type.
package com.clockbyte.admobadapter.expressads;

public class AdmobExpressAdapterWrapper {
}
