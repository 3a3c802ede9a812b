/*
 * Shows the connected scale's product logo and a list of product details. getProduct requests info
 * for the scale's product id. On success the parsed JsonProductInfo is stored in ScaleParser's
 * product map and the Chinese or English ProductInfo is shown, chosen by UI language. A null
 * result, a failure, a missing language entry or no network all call setProductInfo(null, null),
 * which falls back to the cached map entry. Both places key the map by the product id turned into
 * a string, so they must stay in step.
 */
package com.solbevio.btcontrol.activity.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.solbevio.btcontrol.activity.CommonActivity;
import com.solbevio.btcontrol.adapter.ProductInfoAdapter;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.code.business.ImageBusiness;
import com.solbevio.code.business.ScaleParser;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.CacheUtil;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.code.util.NetWorkUtil;
import com.solbevio.mode.ProductInfo;
import com.solbevio.mode.json.JsonProductInfo;
import com.google.gson.Gson;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;
import java.util.Map;

public class DeviceInfoActivity extends CommonActivity {


    private class ViewHolder {
        ImageView logo;

        ListView companyInfoList;
    }

    private ViewHolder mViewHolder;

    /**
     * Shared instance that supplies the current scale and holds the product info cache across
     * screens.
     */
    private ScaleParser mScaleParser;

    private HttpsBusiness api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_device_info, getString(R.string.settingDeviceInfo));
        mScaleParser = ScaleParser.getInstance(this);
        api = new HttpsBusiness(this);
        initView();
    }

    private void initView() {
        mViewHolder = new ViewHolder();
        mViewHolder.logo = findViewById(R.id.company_logo);
        mViewHolder.companyInfoList = findViewById(R.id.company_info);
        getProduct();

    }

    /**
     * 获取产品信息
     */
    private void getProduct() {
        // The product id picks which product to fetch; the second argument is passed as null.
        api.getProductInfo(mScaleParser.getScale().getProduct_id(), null);
        api.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object result, Type type) {
                if (result != null) {
                    Gson gson = new Gson();
                    JsonProductInfo proInfo = gson.fromJson(gson.toJson(result), JsonProductInfo.class);
                    // The map is changed and then handed back through setProductMap, so the new
                    // entry is stored in ScaleParser.
                    Map productInfoMap = mScaleParser.getProductMap();
                    // The key is the id plus "". For example, id 12 is stored under "12", the same
                    // key setProductInfo reads.
                    productInfoMap.put(mScaleParser.getScale().getProduct_id() + "", proInfo);
                    mScaleParser.setProductMap(productInfoMap);
                    ProductInfo info;
                    if (LanguageUIUtil.getInstance(DeviceInfoActivity.this).isChinese()) {
                        info = proInfo.getZh();
                    } else {
                        info = proInfo.getEn();
                    }
                    // The reply may lack an entry for the current language; in that case the
                    // cached data is shown instead.
                    if (info != null) {
                        setProductInfo(info, proInfo.getLogo_path());
                    } else {
                        setProductInfo(null, null);
                    }

                } else {
                    setProductInfo(null, null);
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                setProductInfo(null, null);
            }
        });

        // When offline, cached data is shown at once. A callback that arrives later still redraws
        // the screen with its own result.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            setProductInfo(null, null);
        }
    }

    /**
     * 显示产品信息，无数据时使用缓存
     */
    private void setProductInfo(ProductInfo info, String logo_path) {
        // Fallback path: the logo and text come from the cached entry for this product. With no
        // cached entry, a bundled image and an empty ProductInfo are used.
        if (info == null) {
            int procuctId = mScaleParser.getScale().getProduct_id();
            JsonProductInfo cachedInfo = mScaleParser.getProductMap().get(procuctId + "");
            Bitmap logo = null;
            // A cached logo is read from its file only when the stored path is not blank.
            // Otherwise the bundled device_info image is used.
            if (cachedInfo != null && !cachedInfo.getLogo_path().trim().equals("")) {
                logo = CacheUtil.getInstance(DeviceInfoActivity.this).getImageFromFile(cachedInfo.getLogo_path());
            } else {
                logo = BitmapFactory.decodeResource(getResources(), R.mipmap.device_info);
            }

            mViewHolder.logo.setImageBitmap(logo);
            if (cachedInfo == null) {
                // An empty ProductInfo gives the adapter an object to show when nothing is cached.
                info = new ProductInfo();
            } else {
                if (LanguageUIUtil.getInstance(this).isChinese()) {
                    info = cachedInfo.getZh();
                } else {
                    info = cachedInfo.getEn();
                }
            }

        }
        ProductInfoAdapter adapter = new ProductInfoAdapter(DeviceInfoActivity.this, info);

        mViewHolder.companyInfoList.setAdapter(adapter);
        // Only the success path passes a logo path. It loads the server logo into the same view,
        // with device_info given as the default resource.
        if (logo_path != null) {
            ImageBusiness.setProduct(mViewHolder.logo, logo_path, R.mipmap.device_info);
        }
    }
}
