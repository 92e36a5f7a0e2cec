/*
 * Extends the EMV controller listener with three callbacks for a swipe result, EMV transaction
 * info and the start of EMV; NewlandDevice.readCardAndPay and readCardWithEmv take it to report
 * progress.
 */
package com.mividor.paybox.model.device;

import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.swiper.SwipResult;

public interface EmvTransListener extends EmvControllerListener{
    /**
     * 刷卡结果
     * @param result
     */
    void onSwipResult(SwipResult result);

    /**
     * EMV交易信息
     * @param info
     */
    void onEmvTransInfo(EmvTransInfo info);

    /**
     * 开始emv
     */
    void onEmvStart();


}
