package br.com.mibevel.brandspage.presentation.brandlist;

import androidx.lifecycle.MutableLiveData;

import br.com.mibevel.brandspage.domain.Brand;
import br.com.mibevel.provider.model.viewmodel.Response;

/**
 * In Java because the screen reads the list as the property brandList and the presenter overrides
 * getBrandList().
 */
public interface BrandListContract {
    interface View {
        void onBrandClick(Brand brand);
    }

    interface Presenter {
        MutableLiveData<Response> getBrandList();

        void loadBrandList();
    }
}
