/*
 * Declares the city content service's HTTP endpoints as a Retrofit interface. Each method becomes
 * a Call whose relative path is resolved against the base URL passed to ServiceGenerator.generate,
 * and that client adds the token, partner and language headers to every request. Gson parses each
 * reply into the named response class. List endpoints put limit and offset into the path for
 * paging, and most also take a category id, while detail endpoints take one item id. Reads use
 * GET, plain form submissions use form-url-encoded POST or PUT, and submissions carrying a file
 * use multipart POST.
 */
package appfor.city.classes.api;

import appfor.city.classes.objects.Notification;
import appfor.city.classes.objects.response.ContactResponse;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.classes.objects.response.MainScreenResponse;
import appfor.city.classes.objects.response.NotificationResponse;
import appfor.city.classes.objects.response.PartnerResponse;
import appfor.city.classes.objects.response.ResponseObject;
import appfor.city.classes.objects.response.TextResponse;
import appfor.city.classes.objects.response.WeatherListResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface IApiMethods {

    /**
     * Fetches the notification settings; notificationSet below sends them back and gets the same
     * response type.
     */
    @GET("notification/settings")
    Call<NotificationResponse> notification();

    /**
     * The Notification object is serialized to JSON by the Gson converter and sent as the whole
     * request body, not as form fields.
     */
    @PUT("notification/set")
    Call<NotificationResponse> notificationSet(@Body Notification notification);

    @GET("event/detail/{id}")
    Call<ItemResponse> eventDetail(@Path("id") int id);

    /**
     * Retrofit percent-encodes each path value, so a date containing a slash stays one segment
     * instead of adding a level to the path.
     */
    @GET("event/items/{date}/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> events(@Path("date") String date,  @Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    @GET("weather/items")
    Call<WeatherListResponse> weather();

    @GET("news/detail/{id}")
    Call<ItemResponse> newsDetail(@Path("id") int id);

    /**
     * Paging is purely positional: limit 20, offset 40 and category 3 request news/items/20/40/3.
     */
    @GET("news/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> news(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    /**
     * Top news has only limit and offset, with no category segment.
     */
    @GET("news/top/{limit}/{offset}")
    Call<ItemListResponse> topNews(@Path("limit") int limit, @Path("offset") int offset);

    @GET("topLocality/detail/{id}")
    Call<ItemResponse> topLocalityDetail(@Path("id") int id);

    @GET("topLocality/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> topLocalities(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    @GET("city/detail/{id}")
    Call<ItemResponse> cityDetail(@Path("id") int id);

    @GET("city/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> cities(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    @GET("map/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> maps(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    /**
     * Lives under the notification path but returns the same item list shape as the content lists.
     */
    @GET("notification/timeline")
    Call<ItemListResponse> timeline();

    @GET("place/detail/{id}")
    Call<ItemResponse> placeDetail(@Path("id") int id);

    @GET("place/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> places(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    @GET("spot/detail/{id}")
    Call<ItemResponse> spotDetail(@Path("id") int id);

    @GET("spot/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> spots(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    @GET("guide/detail/{id}")
    Call<ItemResponse> guideDetail(@Path("id") int id);

    @GET("guide/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> guides(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    /**
     * Partners come back in one unpaged list.
     */
    @GET("partners/items")
    Call<ItemListResponse> partners();

    @GET("poll/detail/{id}")
    Call<ItemResponse> pollDetail(@Path("id") int id);

    @GET("poll/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> polls(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    /**
     * The CMS and content detail endpoints both reply with ItemResponse.
     */
    @GET("cms/detail/{id}")
    Call<ItemResponse> cms(@Path("id") int id);

    @GET("content/detail/{id}")
    Call<ItemResponse> contentDetail(@Path("id") int id);

    @GET("report/groups")
    Call<ItemListResponse> reportGroups();

    @GET("contact/detail")
    Call<ContactResponse> contact();

    /**
     * Motions are paged without a category segment.
     */
    @GET("motion/items/{limit}/{offset}")
    Call<ItemListResponse> motions(@Path("limit") int limit, @Path("offset") int offset);

    @GET("gallery/detail/{id}")
    Call<ItemResponse> gallery(@Path("id") int id);

    /**
     * categoriesId is FilterEventCategory.getCategoriesId(): ids joined by commas, or 0 for all.
     */
    @GET("publishing/items/{limit}/{offset}/{categoriesId}")
    Call<ItemListResponse> publishing(@Path("limit") int limit, @Path("offset") int offset, @Path("categoriesId") String categoriesId);

    @GET("publishing/categories")
    Call<ItemListResponse> publishingCategories();

    @GET("general/main_screen")
    Call<MainScreenResponse> mainScreen();

    /**
     * The app id is a String, so it is inserted into the path as text.
     */
    @GET("general/partner_from_id_app/{idApp}")
    Call<PartnerResponse> partner(@Path("idApp") String idApp);

    /**
     * Sends the token as a single form field; the reply is the generic ResponseObject.
     */
    @FormUrlEncoded
    @POST("general/firebase_send")
    Call<ResponseObject> saveToken(@Field("token") String token);

    @FormUrlEncoded
    @POST("report/send")
    Call<ResponseObject> reportSend(@Field("report_id_group") int idGroup, @Field("report_email") String email, @Field("report_name") String name, @Field("report_message") String message);

    /**
     * Each text field must already be wrapped in a RequestBody. The file part has no name in the
     * annotation, so the MultipartBody.Part carries its own form name. The send_with_code path
     * pairs with motion/send_sms_code, which sendSmsCode calls.
     */
    @Multipart
    @POST("motion/send_with_code")
    Call<ResponseObject> sendMotions(@Part("motion_title") RequestBody motionTitle, @Part("motion_name") RequestBody motionName, @Part("motion_email") RequestBody motionEmail, @Part("motion_desc") RequestBody motionDesc, @Part("motion_phone") RequestBody motionPhone, @Part("motion_latitude") RequestBody motionLatitude, @Part("motion_longitude") RequestBody motionLongitude, @Part("motion_code") RequestBody code, @Part MultipartBody.Part file);

    @GET("market/item/{id}")
    Call<ItemResponse> marketItem(@Path("id") int id);

    /**
     * Unlike the other submissions, adding a market item replies with an ItemResponse. The code
     * field pairs with the market/send_sms_code endpoint used by marketSendSms.
     */
    @FormUrlEncoded
    @POST("market/add")
    Call<ItemResponse> sendMarket(@Field("market_item_title") String marketItemTitle, @Field("market_item_contact_name") String marketItemContactName, @Field("market_item_email") String marketItemEmail, @Field("market_item_description") String marketItemDescription, @Field("market_item_contact_phone") String marketItemContactPhone, @Field("market_item_price") String marketItemPrice, @Field("market_item_password") String password, @Field("code") String code);

    /**
     * The item id travels as a text part, so the caller wraps it in a RequestBody rather than
     * passing an int.
     */
    @Multipart
    @POST("market/add_image")
    Call<ResponseObject> addMarketImage(@Part("market_item_id") RequestBody market_item_id, @Part MultipartBody.Part file);

    /**
     * The id goes in the path and the edited values go in the form body. Here the password field
     * is named password, while sendMarket names it market_item_password.
     */
    @FormUrlEncoded
    @PUT("market/edit/{id}")
    Call<ItemResponse> editMarket(@Path("id") int id, @Field("market_item_title") String marketItemTitle, @Field("market_item_contact_name") String marketItemContactName,@Field("market_item_email") String marketItemEmail, @Field("market_item_description") String marketItemDescription, @Field("market_item_contact_phone") String marketItemContactPhone, @Field("market_item_price") String marketItemPrice, @Field("password") String password);

    @GET("market/items/{limit}/{offset}/{idCategory}")
    Call<ItemListResponse> marketItems(@Path("limit") int limit, @Path("offset") int offset, @Path("idCategory") int idCategory);

    @GET("market/categories")
    Call<ItemListResponse> marketCategories();

    @FormUrlEncoded
    @POST("market/show_contacts/{id}")
    Call<ItemResponse> marketShowContact(@Path("id") int id, @Field("code") String code);

    /**
     * The parameter order differs from the URL order, but Retrofit matches values by their
     * annotations, not by position.
     */
    @FormUrlEncoded
    @POST("market/check_password/{id}")
    Call<TextResponse> checkPassword(@Field("password") String password, @Path("id") int id);

    @FormUrlEncoded
    @POST("motion/send_sms_code")
    Call<TextResponse> sendSmsCode(@Field("phone") String phone);

    /**
     * The two pollVote overloads are chosen by argument count: pollVote(5, phone, code) posts to
     * poll/vote_sms, and pollVote(5) posts to poll/vote_without_sms.
     */
    @FormUrlEncoded
    @POST("poll/vote_sms")
    Call<ResponseObject> pollVote(@Field("id") int id, @Field("phone") String phone, @Field("sms_code") String smsCode);

    @FormUrlEncoded
    @POST("poll/vote_without_sms")
    Call<ResponseObject> pollVote(@Field("id") int id);

    /**
     * Requests a code for poll voting; the phone and code then go to the three-argument pollVote.
     */
    @FormUrlEncoded
    @POST("poll/send_sms_code")
    Call<TextResponse> sendSmsCodePoll(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("market/send_sms_code")
    Call<TextResponse> marketSendSms(@Field("phone") String phone);

    /**
     * All three values are path segments, so this DELETE has no body.
     */
    @DELETE("market/remove_image/{id}/{password}/{idImage}")
    Call<ResponseObject> removeImage(@Path("id") int id, @Path("password") String password, @Path("idImage") int idImage);

    /**
     * The dates and type are sent as text parts like the other fields, and the file part names
     * itself as in sendMotions.
     */
    @Multipart
    @POST("customContent/send")
    Call<ResponseObject> sendCustomContent(@Part("title") RequestBody title, @Part("content") RequestBody content, @Part("type") RequestBody type, @Part("date_start") RequestBody dateStart, @Part("date_end") RequestBody dateEnd, @Part("author") RequestBody author, @Part MultipartBody.Part file);



}
