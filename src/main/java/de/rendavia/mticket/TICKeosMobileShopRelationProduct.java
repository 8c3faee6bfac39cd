/*
 * Bundles a Product with three strings (a reference, a path and a service) so they can travel as
 * one Parcelable, for example inside an Intent extra, with the strings exposed through the
 * TICKeosMobileShopRelationData getters. CREATOR rebuilds instances through the Parcel
 * constructor, which must read the fields in exactly the order writeToParcel writes them.
 */
package de.rendavia.mticket;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.model.product.Product;

public class TICKeosMobileShopRelationProduct implements Parcelable, TICKeosMobileShopRelationData
{
    public static final Parcelable.Creator<TICKeosMobileShopRelationProduct> CREATOR
            = new Parcelable.Creator<TICKeosMobileShopRelationProduct>()
    {
        @Override
        public TICKeosMobileShopRelationProduct[] newArray( int size )
        {
            return new TICKeosMobileShopRelationProduct[size];
        }

        @Override
        public TICKeosMobileShopRelationProduct createFromParcel( Parcel source )
        {
            return new TICKeosMobileShopRelationProduct(source);
        }
    };

    private final Product mRelationProduct;

    private final String mRelationRef;

    private final String mRelationPath;

    private final String mRelationService;

    public TICKeosMobileShopRelationProduct( Product productData, String relationRef, String relationPath, String relationService )
    {
        this.mRelationProduct = productData;
        this.mRelationRef = relationRef;
        this.mRelationPath = relationPath;
        this.mRelationService = relationService;
    }

    public Product getRelationProduct()
    {
        return this.mRelationProduct;
    }

    @Override
    public String getTMSReference()
    {
        return this.mRelationRef;
    }

    @Override
    public String getTMSPath()
    {
        return this.mRelationPath;
    }

    @Override
    public String getTMSService()
    {
        return this.mRelationService;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // Written order is product, reference, path, service; changing it here without the same
        // change in the Parcel constructor would shift every string into the wrong field.
        dest.writeParcelable(this.mRelationProduct, flags);
        dest.writeString(this.mRelationRef);
        dest.writeString(this.mRelationPath);
        dest.writeString(this.mRelationService);
    }

    protected TICKeosMobileShopRelationProduct( Parcel in )
    {
        // Uses Product's class loader so the nested Parcelable can be found while unparcelling;
        // the cast expects the first written value to be a Product or null.
        this.mRelationProduct = (Product) in.readParcelable(Product.class.getClassLoader());
        this.mRelationRef = in.readString();
        this.mRelationPath = in.readString();
        this.mRelationService = in.readString();
    }
}
