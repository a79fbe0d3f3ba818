// Stand-in for the Zendesk core SDK's zendesk.core.Identity (SDK not served).
package zendesk.core;

public interface Identity {
}
