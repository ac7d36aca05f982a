// A real Kafka broker (spring-kafka-test's EmbeddedKafkaBroker) on localhost:9092 for trying the
// example; it runs until killed. Run: mvn -f stubs/kafka-broker/pom.xml compile exec:java

import org.springframework.kafka.test.EmbeddedKafkaBroker;

public class KafkaBroker {

    public static void main(String[] args) throws InterruptedException {
        EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1).kafkaPorts(9092);
        broker.afterPropertiesSet();
        System.out.println("Kafka broker listening on " + broker.getBrokersAsString());
        Thread.currentThread().join();
    }
}
