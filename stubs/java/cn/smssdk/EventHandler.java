// Stand-in for the SMS verification SDK's EventHandler: the app subclasses it to receive the
// answers SMSSDK reports. The base method does nothing.
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
