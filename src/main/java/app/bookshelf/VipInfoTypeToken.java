package app.bookshelf;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.service.model.GetVipInfoResponse;

/**
 * Captures GetVipInfoResponse as a Gson type; the ApiClient argument is unused.
 */
class VipInfoTypeToken extends TypeToken<GetVipInfoResponse> {

    VipInfoTypeToken(ApiClient apiClient) {
    }
}
