package net.welvobex.application.tracing;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.common.AttributesBuilder;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.SpanContext;
import io.opentelemetry.api.trace.StatusCode;

/**
 * Spans of the application's business operations, through the OpenTelemetry API (which does
 * nothing until the host installs an SDK).
 */
public final class BusinessTracing {

  public static final AttributeKey<String> WELVOBEX_OPERATION = AttributeKey.stringKey("welvobex.operation");
  public static final AttributeKey<String> WELVOBEX_AREA = AttributeKey.stringKey("welvobex.area");
  public static final AttributeKey<String> WELVOBEX_COMPONENT = AttributeKey.stringKey("welvobex.component");
  public static final AttributeKey<String> WELVOBEX_INTEGRATION = AttributeKey.stringKey("welvobex.integration");
  public static final AttributeKey<String> WELVOBEX_OUTCOME = AttributeKey.stringKey("welvobex.outcome");
  public static final AttributeKey<Long> HTTP_RESPONSE_STATUS_CODE = AttributeKey.longKey("http.response.status_code");

  private BusinessTracing() {
  }

  public static AttributesBuilder attributes(String operation, String area, String component) {
    return Attributes.builder()
        .put(WELVOBEX_OPERATION, operation)
        .put(WELVOBEX_AREA, area)
        .put(WELVOBEX_COMPONENT, component);
  }

  public static Span startSpan(String name, Attributes attributes) {
    return GlobalOpenTelemetry.getTracer("net.welvobex").spanBuilder(name).setAllAttributes(attributes).startSpan();
  }

  public static void markSuccess(Span span) {
    span.setAttribute(WELVOBEX_OUTCOME, "success");
    span.setStatus(StatusCode.OK);
  }

  public static void markError(Span span) {
    span.setAttribute(WELVOBEX_OUTCOME, "error");
    span.setStatus(StatusCode.ERROR);
  }

  public static void markSkipped(Span span) {
    span.setAttribute(WELVOBEX_OUTCOME, "skipped");
  }

  /**
   * " trace_id=... span_id=..." of the current span, to append to a log message, or "" outside
   * a recorded span.
   */
  public static String currentTraceLogFields() {
    final SpanContext context = Span.current().getSpanContext();
    return context.isValid() ? " trace_id=" + context.getTraceId() + " span_id=" + context.getSpanId() : "";
  }

}
