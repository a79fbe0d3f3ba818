// Stand-in for the Zendesk SDK's zendesk.configurations.Configuration (SDK not served).
package zendesk.configurations;

public interface Configuration {
}
