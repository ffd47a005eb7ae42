package br.com.mibevel.brandspage.presentation.brandpage;

import java.util.List;

import br.com.mibevel.brandspage.domain.BrandDetail;
import br.com.mibevel.brandspage.model.BrandProductDataResponse;

/**
 * In Java because the screen reads the name as the property brandName and the presenter overrides
 * getBrandName().
 */
public interface BrandPageContract {
    interface View {
        void showBrand(BrandDetail brand);

        void showLoading();

        void dismissLoading();

        void showError(String message);

        void showProductList(List<BrandProductDataResponse> productList);
    }

    interface Presenter {
        void loadBrand();

        String getBrandName();

        void loadProductList();
    }
}
