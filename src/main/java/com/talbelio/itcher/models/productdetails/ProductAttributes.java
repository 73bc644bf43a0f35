/*
 * Receives a product's detail payload for movies, books, music, video games and TV shows, all in
 * one bean. Jackson maps known keys onto fields through the annotated setters. The rating and
 * count setters take text and fall back to zero on bad input, and the Rotten Tomatoes setter turns
 * text into a URL or null. Keys with no field collect in additionalProperties, which getAuthor
 * later reads. The static arrays list JSON key strings for each product type, spelled the same as
 * the annotation names.
 */
package com.talbelio.itcher.models.productdetails;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.talbelio.itcher.models.KeyValuesPair;
import com.talbelio.itcher.models.categories.ProductCategory;
import com.talbelio.itcher.models.ecommerce.ProductECommerceProvider;
import com.talbelio.itcher.models.media.PrimaryImages;
import com.talbelio.itcher.models.media.ProductImage;
import com.talbelio.itcher.models.media.Videos;
import com.talbelio.itcher.models.products.MusicRelease;
import com.talbelio.itcher.models.products.RelatedItem;
import com.talbelio.itcher.models.products.TVEpisodeProduct;
import com.talbelio.itcher.models.products.TVSeasonProduct;
import com.talbelio.itcher.utils.ProductUtils;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Unknown keys are not discarded despite ignoreUnknown, because the any-setter below takes them
 * first. Under NON_NULL only null references are left out of output, so the primitive rating and
 * count fields are always written, zero included.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "product_id",
        "product_name",
        "categories",
        "product_average_rating",
        "product_num_ratings",
        "product_num_reviews",
        "root_category_id",
        "images",
        "trailers",
        "video_reviews",
        "product_short_description",
        "product_short_description_length",
        "cast",
        "product_description",
        "product_description_length",
        "about",
        "all_images",
        "info",
        "news",
        "related_items",
        "music_album",
        "music_single",
        "tracks",
        "ecommerce_product_links"
})
public class ProductAttributes implements Serializable {

    public static final String TAG = "ProductAttributes";
    // This key has no field of its own, so its value only ever reaches this object through the
    // any-setter.
    public static final String ATTRIBUTE_AUTHOR = "author";

    // Unlike the common list, this movie list carries "crew", "screenrant_news" and
    // "rotten_tomatoes_uri" and omits "published_date".
    public static final String[] MOVIE_ATTRIBUTES_LIST = {
            "product_id",
            "product_name",
            "categories",
            "product_average_rating",
            "product_num_ratings",
            "product_num_reviews",
            "root_category_id",
            "images",
            "trailers",
            "product_short_description",
            "cast",
            "crew",
            "product_description",
            "about",
            "all_images",
            "info",
            "related_items",
            "video_reviews",
            "screenrant_news",
            "rotten_tomatoes_uri",
            "ecommerce_product_links"
    };

    // "published_date" in this list has no matching field, so a payload value for it lands in
    // additionalProperties.
    public static final String[] BOOK_ATTRIBUTES_LIST = {
            "product_id",
            "product_name",
            "categories",
            "product_average_rating",
            "product_num_ratings",
            "product_num_reviews",
            "root_category_id",
            "images",
            "product_description",
            "about",
            "all_images",
            "info",
            "news",
            "related_items",
            "video_reviews",
            "published_date",
            "ecommerce_product_links"
    };

    // The music list differs from the book list by adding "music_album", "music_single" and
    // "tracks", which map to the MusicRelease and Track lists.
    public static final String[] MUSIC_ATTRIBUTES_LIST = {
            "product_id",
            "product_name",
            "categories",
            "product_average_rating",
            "product_num_ratings",
            "product_num_reviews",
            "root_category_id",
            "images",
            "product_description",
            "music_album",
            "music_single",
            "tracks",
            "about",
            "all_images",
            "info",
            "news",
            "related_items",
            "video_reviews",
            "published_date",
            "ecommerce_product_links"
    };

    // The video game list matches the book list plus "trailers".
    public static final String[] VIDEOGAME_ATTRIBUTES_LIST = {
            "product_id",
            "product_name",
            "categories",
            "product_average_rating",
            "product_num_ratings",
            "product_num_reviews",
            "root_category_id",
            "images",
            "product_description",
            "about",
            "all_images",
            "info",
            "news",
            "related_items",
            "trailers",
            "video_reviews",
            "published_date",
            "ecommerce_product_links"
    };

    // The TV list is the movie list plus "tv_season" and "tv_episode", with "screenrant_news" and
    // "video_reviews" in swapped order.
    public static final String[] TV_SHOWS_ATTRIBUTES_LIST = {
            "product_id",
            "product_name",
            "categories",
            "product_average_rating",
            "product_num_ratings",
            "product_num_reviews",
            "root_category_id",
            "images",
            "trailers",
            "product_short_description",
            "cast",
            "crew",
            "product_description",
            "about",
            "all_images",
            "info",
            "related_items",
            "screenrant_news",
            "video_reviews",
            "rotten_tomatoes_uri",
            "ecommerce_product_links",
            "tv_season",
            "tv_episode"
    };

    // These thirteen keys are not a subset of every type list: "published_date" is absent from the
    // movie and TV lists.
    public static final String[] COMMON_ATTRIBUTES_LIST = {
            "product_id",
            "product_name",
            "categories",
            "product_average_rating",
            "product_num_ratings",
            "product_num_reviews",
            "root_category_id",
            "images",
            "product_description",
            "about",
            "all_images",
            "related_items",
            "published_date"
    };


    @JsonProperty("product_id")
    private String productId;

    @JsonProperty("product_name")
    private String productName;

    // List fields start empty, so a key missing from the payload leaves an empty list rather than
    // null. An explicit JSON null, though, is passed to the setter and stores null.
    @JsonProperty("categories")
    private List<ProductCategory> categories = new ArrayList<ProductCategory>();

    // A primitive has no null state, so a missing or unparseable rating reads as 0 and cannot be
    // told apart from a true zero.
    @JsonProperty("product_average_rating")
    private double productAverageRating;

    @JsonProperty("product_num_ratings")
    private int productNumRatings;

    @JsonProperty("product_num_reviews")
    private int productNumReviews;

    @JsonProperty("root_category_id")
    private String rootCategoryId;

    @JsonProperty("images")
    private PrimaryImages images;

    @JsonProperty("trailers")
    private Videos trailers;

    @JsonProperty("video_reviews")
    private Videos videoReviews;

    @JsonProperty("product_short_description")
    private String productShortDescription;

    // Neither length field has an accessor, so Jackson fills them straight through the field
    // annotation and callers cannot read them.
    @JsonProperty("product_short_description_length")
    private String productShortDescriptionLength;

    @JsonProperty("cast")
    private List<MovieAgent> cast = new ArrayList<MovieAgent>();

    @JsonProperty("crew")
    private List<MovieAgent> crew = new ArrayList<MovieAgent>();

    @JsonProperty("product_description")
    private String productDescription;

    @JsonProperty("product_description_length")
    private String productDescriptionLength;

    @JsonProperty("tracks")
    private List<Track> tracks = new ArrayList<Track>();

    @JsonProperty("about")
    private List<AboutSnippet> aboutSnippets = new ArrayList<AboutSnippet>();

    @JsonProperty("all_images")
    private List<ProductImage> allImages = new ArrayList<ProductImage>();

    // Each entry is a KeyValuesPair from the models package, presumably one label with its values.
    // Its structure is not shown here.
    @JsonProperty("info")
    private List<KeyValuesPair> info = new ArrayList<>();

    @JsonProperty("news")
    private List<NewsItem> news = new ArrayList<NewsItem>();

    @JsonProperty("screenrant_news")
    private List<ScreenRantNewsItem> screenRantNews = new ArrayList<ScreenRantNewsItem>();

    @JsonProperty("related_items")
    private List<RelatedItem> relatedItems = new ArrayList<RelatedItem>();

    @JsonProperty("music_album")
    private List<MusicRelease> musicAlbums = new ArrayList<MusicRelease>();

    @JsonProperty("music_single")
    private List<MusicRelease> musicSingles = new ArrayList<MusicRelease>();

    @JsonProperty("tv_season")
    private List<TVSeasonProduct> seasons = new ArrayList<TVSeasonProduct>();

    @JsonProperty("tv_episode")
    private List<TVEpisodeProduct> episodes = new ArrayList<TVEpisodeProduct>();

    // The map nests three String-keyed levels before reaching a provider list, for example
    // links.get(a).get(b).get(c) yields a List of ProductECommerceProvider.
    @JsonProperty("ecommerce_product_links")
    private Map<String, Map<String, Map<String, List<ProductECommerceProvider>>>> eCommerceLinks = new HashMap<String, Map<String, Map<String, List<ProductECommerceProvider>>>>();

    // Both the any-setter and getAuthor use this map. The any-getter writes its entries back out
    // as top-level keys.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    // Stored as URL rather than text, so the setter must validate the string when the object is
    // built.
    @JsonProperty("rotten_tomatoes_uri")
    private URL rtUrl;

    @JsonProperty("about")
    public List<AboutSnippet> getAboutSnippets() {
        return aboutSnippets;
    }

    // The internal map itself is returned, so changes a caller makes show up in this object and in
    // later serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("all_images")
    public List<ProductImage> getAllImages() {
        return allImages;
    }

    // The raw author value is returned only after ProductUtils.parseAuthors has converted it; its
    // JSON shape is left to that helper. Without the key the result is null.
    public String getAuthor() {
        // containsKey is true even when the stored value is null, so a JSON "author": null still
        // reaches parseAuthors with a null argument.
        if (getAdditionalProperties().containsKey(ATTRIBUTE_AUTHOR)) {
            return ProductUtils.parseAuthors(getAdditionalProperties().get(ATTRIBUTE_AUTHOR));
        }

        return null;
    }

    @JsonProperty("cast")
    public List<MovieAgent> getCast() {
        return cast;
    }

    @JsonProperty("categories")
    public List<ProductCategory> getCategories() {
        return categories;
    }

    @JsonProperty("crew")
    public List<MovieAgent> getCrew() {
        return crew;
    }

    @JsonProperty("ecommerce_product_links")
    public Map<String, Map<String, Map<String, List<ProductECommerceProvider>>>> getECommerceLinks() {
        return eCommerceLinks;
    }

    @JsonProperty("tv_episode")
    public List<TVEpisodeProduct> getEpisodes() {
        return episodes;
    }

    @JsonProperty("images")
    public PrimaryImages getImages() {
        return images;
    }

    @JsonProperty("info")
    public List<KeyValuesPair> getInfo() {
        return info;
    }

    @JsonProperty("music_album")
    public List<MusicRelease> getMusicAlbums() {
        return musicAlbums;
    }

    @JsonProperty("music_single")
    public List<MusicRelease> getMusicSingles() {
        return musicSingles;
    }

    @JsonProperty("news")
    public List<NewsItem> getNews() {
        return news;
    }

    @JsonProperty("product_average_rating")
    public double getProductAverageRating() {
        return productAverageRating;
    }

    @JsonProperty("product_description")
    public String getProductDescription() {
        return productDescription;
    }

    @JsonProperty("product_id")
    public String getProductId() {
        return productId;
    }

    @JsonProperty("product_name")
    public String getProductName() {
        return productName;
    }

    @JsonProperty("product_num_ratings")
    public int getProductNumRatings() {
        return productNumRatings;
    }

    @JsonProperty("product_num_reviews")
    public int getProductNumReviews() {
        return productNumReviews;
    }

    @JsonProperty("product_short_description")
    public String getProductShortDescription() {
        return productShortDescription;
    }

    @JsonProperty("related_items")
    public List<RelatedItem> getRelatedItems() {
        return relatedItems;
    }

    @JsonProperty("root_category_id")
    public String getRootCategoryId() {
        return this.rootCategoryId;
    }

    @JsonProperty("rotten_tomatoes_uri")
    public URL getRtUrl() {
        return rtUrl;
    }

    @JsonProperty("screenrant_news")
    public List<ScreenRantNewsItem> getScreenRantNews() {
        return screenRantNews;
    }

    @JsonProperty("tv_season")
    public List<TVSeasonProduct> getSeasons() {
        return seasons;
    }

    @JsonProperty("tracks")
    public List<Track> getTracks() {
        return tracks;
    }

    @JsonProperty("trailers")
    public Videos getTrailers() {
        return trailers;
    }

    @JsonProperty("video_reviews")
    public Videos getVideoReviews() {
        return videoReviews;
    }

    @JsonProperty("about")
    public void setAboutSnippets(List<AboutSnippet> aboutSnippets) {
        this.aboutSnippets = aboutSnippets;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("all_images")
    public void setAllImages(List<ProductImage> allImages) {
        this.allImages = allImages;
    }

    @JsonProperty("cast")
    public void setCast(List<MovieAgent> cast) {
        this.cast = cast;
    }

    @JsonProperty("categories")
    public void setCategories(List<ProductCategory> categories) {
        this.categories = categories;
    }

    @JsonProperty("crew")
    public void setCrew(List<MovieAgent> crew) {
        this.crew = crew;
    }

    @JsonProperty("ecommerce_product_links")
    public void setECommerceLinks(Map<String, Map<String, Map<String, List<ProductECommerceProvider>>>> ecommerceLinks) {
        this.eCommerceLinks = ecommerceLinks;
    }

    @JsonProperty("tv_episode")
    public void setEpisodes(List<TVEpisodeProduct> episodes) {
        this.episodes = episodes;
    }

    @JsonProperty("images")
    public void setImages(PrimaryImages images) {
        this.images = images;
    }

    @JsonProperty("info")
    public void setInfo(List<KeyValuesPair> info) {
        this.info = info;
    }

    @JsonProperty("music_album")
    public void setMusicAlbums(List<MusicRelease> musicAlbums) {
        this.musicAlbums = musicAlbums;
    }

    @JsonProperty("music_single")
    public void setMusicSingles(List<MusicRelease> musicSingles) {
        this.musicSingles = musicSingles;
    }

    @JsonProperty("news")
    public void setNews(List<NewsItem> news) {
        this.news = news;
    }

    // The parameter is a String so Jackson passes the raw value here, and parsing happens in this
    // setter.
    @JsonProperty("product_average_rating")
    public void setProductAverageRating(String productAverageRating) {
        try {
            // "4.5" becomes 4.5. Double.parseDouble throws NullPointerException for null and
            // NumberFormatException for text such as "n/a", and both cases are caught below.
            this.productAverageRating = Double.parseDouble(productAverageRating);
        } catch (NumberFormatException | NullPointerException nfe) {
            this.productAverageRating = 0;
        }
    }

    @JsonProperty("product_description")
    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    @JsonProperty("product_id")
    public void setProductId(String productId) {
        this.productId = productId;
    }

    @JsonProperty("product_name")
    public void setProductName(String productName) {
        this.productName = productName;
    }

    // Integer.parseInt throws NumberFormatException for null as well, so one catch covers both
    // null and text like "12.0" or "many", each of which gives 0. "12" gives 12.
    @JsonProperty("product_num_ratings")
    public void setProductNumRatings(String productNumRatings) {
        try {
            this.productNumRatings = Integer.parseInt(productNumRatings);
        } catch (NumberFormatException nfe) {
            this.productNumRatings = 0;
        }
    }

    // Same parsing as the ratings count: null, decimals or words give 0, and values beyond int
    // range also fail to parse and give 0.
    @JsonProperty("product_num_reviews")
    public void setProductNumReviews(String productNumReviews) {
        try {
            this.productNumReviews = Integer.parseInt(productNumReviews);
        } catch (NumberFormatException nfe) {
            this.productNumReviews = 0;
        }
    }

    @JsonProperty("product_short_description")
    public void setProductShortDescription(String productShortDescription) {
        this.productShortDescription = productShortDescription;
    }

    @JsonProperty("related_items")
    public void setRelatedItems(List<RelatedItem> relatedItems) {
        this.relatedItems = relatedItems;
    }

    @JsonProperty("root_category_id")
    public void setRootCategoryId(String rootCategoryId) {
        this.rootCategoryId = rootCategoryId;
    }

    // Every path leaves rtUrl either a valid URL or null, so no MalformedURLException escapes to
    // Jackson.
    @JsonProperty("rotten_tomatoes_uri")
    public void setRtUrl(String rtUrl) {
        try {

            // An empty string passes this check, and new URL("") then throws MalformedURLException
            // for lacking a protocol, so it ends in the catch branch, not here.
            if (rtUrl != null) {
                this.rtUrl = new URL(rtUrl);
            } else {
                this.rtUrl = null;
                Log.d(TAG, "null rotten tomatoes url, or empty one");
            }

        } catch (MalformedURLException mue) {
            // The bad text is logged so it can be traced, and rtUrl is still set to null.
            this.rtUrl = null;
            Log.d(TAG, "Malformed rotten tomatoes uri: " + rtUrl);
        }
    }

    @JsonProperty("screenrant_news")
    public void setScreenRantNews(List<ScreenRantNewsItem> screenRantNews) {
        this.screenRantNews = screenRantNews;
    }

    @JsonProperty("tv_season")
    public void setSeasons(List<TVSeasonProduct> seasons) {
        this.seasons = seasons;
    }

    @JsonProperty("tracks")
    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    @JsonProperty("trailers")
    public void setTrailers(Videos trailers) {
        this.trailers = trailers;
    }

    @JsonProperty("video_reviews")
    public void setVideoReviews(Videos videoReviews) {
        this.videoReviews = videoReviews;
    }

    // Reflection includes every field, the nested maps and lists among them, so the output can be
    // very long for a full product.
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
