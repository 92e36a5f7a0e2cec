// Stands in for the Newland ME3x card reader SDK (not available from any registry).
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.module.common.pin.WorkingKey;

public interface Swiper {
  SwipResult readPlainResult(SwiperReadModel[] models);

  SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey key, String source);
}
