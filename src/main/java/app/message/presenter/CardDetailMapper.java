/*
 * Maps an emitted list onto the held card detail by passing both to
 * PortalPresenter.withApplicationList, then emits that same detail object downstream.
 */
package app.message.presenter;

import com.quaralia.app.bean.CardDetailBean;

import io.reactivex.functions.Function;

import java.util.List;

public final class CardDetailMapper implements Function {
    public final CardDetailBean detail;

    public CardDetailMapper(CardDetailBean detail) {
        this.detail = detail;
    }

    @Override
    public final Object apply(Object o) throws Exception {
        PortalPresenter.withApplicationList(this.detail, (List) o);
        return this.detail;
    }
}
