/*
 * Implements ky by reading a fixed set of bu fields, each created once in the static block from a
 * measurement key and a literal value. Each getter returns the Vt result of one field. Getter
 * names follow neither the keys nor the field order: for example, Hg returns the url_authority
 * string while Hb returns the url_scheme string. The long getters cast the Vt result to Long and
 * unbox it, so a null result would throw NullPointerException and a value of another type would
 * throw ClassCastException.
 */
package com.google.android.gms.internal.i;

public final class kx implements ky {
   private static final bu<Long> ciP;
   private static final bu<Long> ciQ;
   private static final bu<String> ciR;
   private static final bu<String> ciS;
   private static final bu<String> ciX;
   private static final bu<Long> ciY;
   private static final bu<Long> ciZ;
   private static final bu<Long> cja;
   private static final bu<Long> cjb;
   private static final bu<Long> cjc;
   private static final bu<Long> cjd;
   private static final bu<Long> cje;
   private static final bu<Long> cjf;
   private static final bu<Long> cjg;
   private static final bu<Long> cjh;
   private static final bu<Long> cji;
   private static final bu<Long> cjj;
   private static final bu<String> cjk;
   private static final bu<Long> cjl;
   private static final bu<Long> cjm;
   private static final bu<Long> cjn;
   private static final bu<Long> cjo;
   private static final bu<Long> cjp;
   private static final bu<Long> cjq;
   private static final bu<Long> cjr;
   private static final bu<Long> cjs;
   private static final bu<Long> cjt;
   private static final bu<Long> cju;
   private static final bu<Long> cjv;
   private static final bu<Long> cjw;
   private static final bu<Long> cjx;
   private static final bu<Long> cjy;
   private static final bu<Long> cjz;
   private static final bu<Long> cjA;
   private static final bu<String> cjB;
   private static final bu<Long> cjC;

   static {
      // One factory, built from the string passed through bv.ew, creates every field. byte_ fills
      // the Long fields and f fills the String ones, matching the declared types.
      cd factory = new cd(bv.ew("com.google.android.gms.measurement"));
      ciP = factory.byte_("measurement.ad_id_cache_time", 10000L);
      ciQ = factory.byte_("measurement.config.cache_time", 86400000L);
      ciR = factory.f("measurement.log_tag", "FA");
      ciS = factory.f("measurement.config.url_authority", "app-measurement.com");
      ciX = factory.f("measurement.config.url_scheme", "https");
      ciY = factory.byte_("measurement.upload.debug_upload_interval", 1000L);
      ciZ = factory.byte_("measurement.lifetimevalue.max_currency_tracked", 4L);
      cja = factory.byte_("measurement.store.max_stored_events_per_app", 100000L);
      cjb = factory.byte_("measurement.experiment.max_ids", 50L);
      cjc = factory.byte_("measurement.audience.filter_result_max_count", 200L);
      cjd = factory.byte_("measurement.alarm_manager.minimum_interval", 60000L);
      cje = factory.byte_("measurement.upload.minimum_delay", 500L);
      // Several literal values are multiples of this 86400000 sample_period_millis value:
      // config.cache_time is 1 times it, refresh_blacklisted_config_interval is 7 times it, and
      // max_queue_time is 28 times it.
      cjf = factory.byte_("measurement.monitoring.sample_period_millis", 86400000L);
      cjg = factory.byte_("measurement.upload.realtime_upload_interval", 10000L);
      cjh = factory.byte_("measurement.upload.refresh_blacklisted_config_interval", 604800000L);
      cji = factory.byte_("measurement.config.cache_time.service", 3600000L);
      cjj = factory.byte_("measurement.service_client.idle_disconnect_millis", 5000L);
      cjk = factory.f("measurement.log_tag.service", "FA-SVC");
      cjl = factory.byte_("measurement.upload.stale_data_deletion_interval", 86400000L);
      cjm = factory.byte_("measurement.upload.backoff_period", 43200000L);
      cjn = factory.byte_("measurement.upload.initial_upload_delay_time", 15000L);
      cjo = factory.byte_("measurement.upload.interval", 3600000L);
      // max_bundle_size and max_batch_size share the value 65536, which is 2 to the 16th power.
      cjp = factory.byte_("measurement.upload.max_bundle_size", 65536L);
      cjq = factory.byte_("measurement.upload.max_bundles", 100L);
      cjr = factory.byte_("measurement.upload.max_conversions_per_day", 500L);
      cjs = factory.byte_("measurement.upload.max_error_events_per_day", 1000L);
      cjt = factory.byte_("measurement.upload.max_events_per_bundle", 1000L);
      cju = factory.byte_("measurement.upload.max_events_per_day", 100000L);
      cjv = factory.byte_("measurement.upload.max_public_events_per_day", 50000L);
      cjw = factory.byte_("measurement.upload.max_queue_time", 2419200000L);
      cjx = factory.byte_("measurement.upload.max_realtime_events_per_day", 10L);
      cjy = factory.byte_("measurement.upload.max_batch_size", 65536L);
      cjz = factory.byte_("measurement.upload.retry_count", 6L);
      cjA = factory.byte_("measurement.upload.retry_time", 1800000L);
      cjB = factory.f("measurement.upload.url", "https://app-measurement.com/a");
      cjC = factory.byte_("measurement.upload.window_interval", 3600000L);
   }

   /**
    * Reads ad_id_cache_time, value 10000. kv.Hm reaches this getter through ky.Hz.
    */
   @Override
   public final long Hz() {
      return (Long)ciP.Vt();
   }

   /**
    * Reads config.cache_time, value 86400000, not ad_id_cache_time. kv.Ho is the static method
    * that calls this one.
    */
   @Override
   public final long Hm() {
      return (Long)ciQ.Vt();
   }

   /**
    * Returns url_authority even though its name sits next to Hb. Because kv.Hb calls this getter,
    * kv.Hb yields the authority and kv.Hf yields the scheme.
    */
   @Override
   public final String Hg() {
      return (String)ciS.Vt();
   }

   @Override
   public final String Hb() {
      return (String)ciX.Vt();
   }

   @Override
   public final long Sn() {
      return (Long)ciY.Vt();
   }

   @Override
   public final long To() {
      return (Long)ciZ.Vt();
   }

   /**
    * Hq reads store.max_stored_events_per_app, value 100000. kv.Ht is the static method that calls
    * it.
    */
   @Override
   public final long Hq() {
      return (Long)cja.Vt();
   }

   @Override
   public final long Ht() {
      return (Long)cjb.Vt();
   }

   /**
    * Wo reads audience.filter_result_max_count, value 200.
    */
   @Override
   public final long Wo() {
      return (Long)cjc.Vt();
   }

   @Override
   public final long TK() {
      return (Long)cjd.Vt();
   }

   @Override
   public final long XR() {
      return (Long)cje.Vt();
   }

   @Override
   public final long TL() {
      return (Long)cjf.Vt();
   }

   @Override
   public final long XS() {
      return (Long)cjg.Vt();
   }

   @Override
   public final long TM() {
      return (Long)cjh.Vt();
   }

   /**
    * XT reads cjj, the idle_disconnect_millis key, value 5000.
    */
   @Override
   public final long XT() {
      return (Long)cjj.Vt();
   }

   /**
    * TP reads cjl, the stale_data_deletion_interval key, value 86400000.
    */
   @Override
   public final long TP() {
      return (Long)cjl.Vt();
   }

   @Override
   public final long XU() {
      return (Long)cjm.Vt();
   }

   @Override
   public final long Wb() {
      return (Long)cjn.Vt();
   }

   @Override
   public final long Wc() {
      return (Long)cjo.Vt();
   }

   @Override
   public final long Wt() {
      return (Long)cjp.Vt();
   }

   @Override
   public final long NO() {
      return (Long)cjq.Vt();
   }

   @Override
   public final long XV() {
      return (Long)cjr.Vt();
   }

   @Override
   public final long Wh() {
      return (Long)cjs.Vt();
   }

   @Override
   public final long XW() {
      return (Long)cjt.Vt();
   }

   @Override
   public final long Wj() {
      return (Long)cju.Vt();
   }

   @Override
   public final long XX() {
      return (Long)cjv.Vt();
   }

   @Override
   public final long TZ() {
      return (Long)cjw.Vt();
   }

   @Override
   public final long XY() {
      return (Long)cjx.Vt();
   }

   @Override
   public final long Ub() {
      return (Long)cjy.Vt();
   }

   /**
    * XZ returns retry_count, value 6, and Ya returns the separate retry_time field, value 1800000.
    */
   @Override
   public final long XZ() {
      return (Long)cjz.Vt();
   }

   @Override
   public final long Ya() {
      return (Long)cjA.Vt();
   }

   /**
    * Returns the upload.url string, which is a separate field from the url_scheme and
    * url_authority values read by Hb and Hg.
    */
   @Override
   public final String Yd() {
      return (String)cjB.Vt();
   }

   /**
    * Ye reads upload.window_interval, value 3600000, the same value as upload.interval, which Wc
    * reads.
    */
   @Override
   public final long Ye() {
      return (Long)cjC.Vt();
   }
}
